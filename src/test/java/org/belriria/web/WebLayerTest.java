/*
 * Runs WebRequest, WebCheck and UrlController against the local backend from AppTestBase, whose
 * /echo path answers with the method, the parameters and the cookie it received, one per line.
 * Responses arrive on other threads, so keep() puts each one into a blocking queue and answer()
 * waits up to ten seconds for it. The cookie test clears WebRequest's static cookie first, because
 * it is kept across requests.
 */
package org.belriria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.belriria.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebLayerTest extends AppTestBase {

    /**
     * Capacity four: add throws if more answers arrive than the tests take.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);

    private void keep(RequestSender sender, String out) {
        // String.valueOf turns a null response into the text "null", because the queue rejects
        // null elements.
        answers.add(String.valueOf(out));
    }

    private String answer() throws InterruptedException {
        // Returns null after ten seconds without an answer, so the assertion fails instead of
        // hanging.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void postsAndGetsKeepingTheCookie() throws Exception {
        WebRequest.setCookie(null);
        Vector<WebRequestParam> params = new Vector<>();
        params.add(new WebRequestParam("a", "1"));
        params.add(new WebRequestParam("b", "2 & c=3"));
        // With 1 as the second argument the request is a POST with the parameters form-encoded in
        // the body, so & and = inside a value are escaped. No cookie was sent, so the server sets
        // one.
        new WebRequest(backend.getUrl() + "/echo", 1, null, this::keep, params).start();
        assertEquals("POST\na=1&b=2+%26+c%3D3\nnull", answer());
        String cookie = WebRequest.getCookie();
        assertTrue(cookie.startsWith("session="));

        params.remove(1);
        // With 0 the request is a GET with the parameters in the query, and the cookie kept from
        // the POST is sent back.
        new WebRequest(backend.getUrl() + "/echo", 0, null, this::keep, params).start();
        assertEquals("GET\na=1\n" + cookie, answer());
    }

    @Test
    public void webCheckAnswersTheWholeBody() throws Exception {
        new WebCheck(backend.getUrl() + "/echo", 0, null, this::keep).start();
        // With no parameters the second line is empty. startsWith checks that the whole body
        // arrived, not just its first line.
        assertTrue(answer().startsWith("GET\n\n"));
    }

    @Test
    public void urlControllerIsRenewedForANewActivity() {
        WebRequest.ResponseListener listener = this::keep;
        Activity first = Robolectric.buildActivity(Activity.class).get();
        UrlController controller = UrlController.getInstance(first, listener);
        // The same activity gets the same controller, and another activity gets a new one.
        assertSame(controller, UrlController.getInstance(first, listener));
        assertNotSame(controller, UrlController.getInstance(Robolectric.buildActivity(Activity.class).get(), listener));
    }

    @Test
    public void cancelledRequestsAnswerNothingAndDeadServersNull() throws Exception {
        WebRequest cancelled = new WebRequest(backend.getUrl() + "/echo", null, this::keep);
        // A request cancelled before start never calls the listener. join waits for its thread, so
        // the queue is checked only after the thread has ended.
        cancelled.setCancel(true);
        cancelled.start();
        cancelled.join();
        assertNull(answers.poll());
        // With nothing listening on port 1 the connection fails, and the listener is called with
        // null.
        new WebRequest("http://localhost:1/echo", null, this::keep).start();
        assertEquals("null", answer());
    }
}
