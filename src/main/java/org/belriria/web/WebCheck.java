/*
 * Sends a web request that receives its own result, records any returned cookie in a static shared
 * by all WebCheck instances, logs the URL, parameters and body, then forwards the body to a
 * two-argument listener. Each new WebCheck starts with the last stored cookie. It sets its own
 * timeouts and turns an empty or absent body into null. The static showMessageCount counter is
 * reset on every read and gates showMessageOnce.
 */
package org.belriria.web;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

import org.belriria.pages.MainActivity;
import org.belriria.utils.Utils;

public class WebCheck extends RequestSender implements RequestSender.RequestListener {
    public interface ResponseListener {
        void gotResponse(RequestSender requestSender, String out);
    }

    /**
     * Shared by all instances. readContent and clear reset it, and showMessageOnce lets only its
     * first call after a reset pass.
     */
    protected static int showMessageCount;
    private ResponseListener _webListener;

    public WebCheck(String url, Activity activity, ResponseListener webListener) {
        this(url, 1, activity, webListener);
    }

    @Override
    protected void setTimeout(HttpURLConnection conn) {
        // HttpURLConnection counts these in milliseconds: 10 seconds to connect and 60 seconds to
        // read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
    }

    public WebCheck(String url, int action, Activity activity, ResponseListener webListener) {
        this(url, action, activity, webListener, new Vector<WebRequestParam>());
    }

    public WebCheck(String url, int action, Activity activity, ResponseListener webListener, Vector<WebRequestParam> params) {
        super(url, action, activity);
        // The parameters are flattened into one query string when the request is built.
        this.params = makeParams(params);
        this._webListener = webListener;
        // The sender reports to this object first, so the cookie is stored before the caller's
        // listener runs.
        listener = this;
        // The static holds the cookie from the last WebCheck response that carried one.
        this.cookie = getCookie();
    }

    private static String _cookie;


    public static String getCookie() {
        return _cookie;
    }

    @Override
    protected String readContent(HttpURLConnection conn, InputStream in) throws IOException {
        // Without a stream there is no body, and the counter is left unchanged.
        if (null == in)
            return null;
        String out = super.readContent(conn, in);
        showMessageCount = 0;

        // An empty body is returned as null, so listeners get null both for no stream and for an
        // empty reply.
        return out.length() > 0 ? out : null;
    }


    public static void setCookie(String cookie) {
        _cookie = cookie;
    }

    @Override
    public void gotResponse(RequestSender requestSender, String out, String cookie) {
        if (null != cookie)
            setCookie(cookie);

        // Action 1 is logged as a POST body, and other actions as a query string.
        if (action == 1)
            Utils.l("uuuuu : " + url + "?POST:" + params);
        else
            Utils.l("uuuuu : " + url + "?" + params);

        Utils.l("uuuuu : " + "out:" + out);

        _webListener.gotResponse(requestSender, out);

    }

    private static String _token;

    public static String getToken() {
        return _token;
    }


    public static void setToken(String token) {
        _token = token;
    }

    /**
     * Each parameter is joined with '&' and the leading one is dropped. For example, a=1 and b="x
     * y" give "a=1&b=x+y", and an empty vector gives "".
     */
    public static String makeParams(Vector<WebRequestParam> params) {
        String out = "";
        for (WebRequestParam p : params)
            out += "&" + p.toString();
        out = out.length() > 0 ? out.substring(1) : out;
        out = out.length() > 0 ? out : "";
        return out;
    }

    public static void showMessageOnce(String msg, MainActivity _mainActivity) {
        if (0 < showMessageCount)
            return;
        showMessageCount++;
    }

    public static void clear() {
        showMessageCount = 0;
    }

    public void setParams(String p) {
        this.params = p;
    }

    public void setCancel(boolean canceled) {
        this._Canceled = canceled;
    }
}
