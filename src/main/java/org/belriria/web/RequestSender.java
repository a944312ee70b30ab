/*
 * Subclasses change what the body becomes by overriding readContent, for example writing it to a
 * file and answering the file's path. They change the timeouts through setTimeout. params, cookie
 * and listener must be set before start(), because run reads them on the worker thread. The wait
 * dialog is shown and dismissed on the activity's UI thread, and both do nothing without an
 * activity.
 */
package org.belriria.web;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.belriria.components.WaitDialog;

/**
 * Requests url on its own thread (start()): action 1 POSTs params as a form, any other action
 * GETs url?params. The cookie goes with the request; the answer and the cookie the server set go
 * to listener.gotResponse, out being null when the request failed. Nothing is answered once
 * _Canceled is set.
 */
public class RequestSender extends Thread {

    public interface RequestListener {
        void gotResponse(RequestSender requestSender, String out, String cookie);
    }

    protected static final int _BUFFER = 8192;

    protected String url;
    protected int action;
    protected String params = "";
    protected String cookie;
    protected RequestListener listener;
    /**
     * Volatile so that a cancel set from another thread is seen by run before it calls the
     * listener.
     */
    protected volatile boolean _Canceled = false;
    protected Activity _Activity;
    private WaitDialog waitDialog;

    public RequestSender(String url, int action, Activity activity) {
        this.url = url;
        this.action = action;
        this._Activity = activity;
    }

    public Context getContext() {
        return _Activity;
    }

    @Override
    public void run() {
        String out = null;
        String newCookie = null;
        try {
            boolean post = action == 1;
            // For a GET with params, they are added after & when the url already has a query, else
            // after ?: url a?x=1 with params y=2 gives a?x=1&y=2.
            String target = post || params == null || params.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + params;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            setTimeout(conn);
            if (cookie != null && cookie.length() > 0)
                conn.setRequestProperty("Cookie", cookie);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write((params == null ? "" : params).getBytes("UTF-8"));
                }
            }
            InputStream in = conn.getInputStream();
            // The cookie is read before the body, and it is null when the server set none.
            newCookie = conn.getHeaderField("Set-Cookie");
            out = readContent(conn, in);
        } catch (IOException e) {
            // Any IOException, including the one getInputStream throws for an error status, gives
            // out null; newCookie may already be set.
            out = null;
        }
        // The listener runs on this worker thread, not on the UI thread.
        if (!_Canceled && listener != null)
            listener.gotResponse(this, out, newCookie);
    }

    protected void setTimeout(HttpURLConnection conn) {
        // 15 s to connect and 30 s for each read wait.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
    }

    /**
     * The whole body as UTF-8 text.
     */
    protected String readContent(HttpURLConnection conn, InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[_BUFFER];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        // The stream and the connection are closed here, so an override must close them too.
        in.close();
        conn.disconnect();
        return body.toString("UTF-8");
    }

    public void showWaitDialog() {
        if (_Activity == null)
            return;
        _Activity.runOnUiThread(() -> {
            waitDialog = new WaitDialog(_Activity);
            waitDialog.show();
        });
    }

    public void dismisWaitDialog() {
        if (_Activity == null)
            return;
        _Activity.runOnUiThread(() -> {
            // waitDialog is still null when no show ran before this.
            if (waitDialog != null)
                waitDialog.dismiss();
        });
    }
}
