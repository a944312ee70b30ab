/*
 * Reports the push registration id to the service by a form request on a WebRequest.
 */
package org.belriria.fcm;

import android.app.Activity;
import android.content.Context;

import java.util.Vector;

import org.belriria.utils.AppsConstant;
import org.belriria.utils.Utils;
import org.belriria.web.WebRequest;
import org.belriria.web.WebRequestParam;

public class ServerUtilities {

    /**
     * POSTs the push token to the service's /register; isNew tells a newly issued token.
     */
    public static void register(Context context, String regId, boolean isNew) {
        // isNew is sent as the text true or false.
        Vector<WebRequestParam> params = new Vector<>();
        params.add(new WebRequestParam("regId", regId));
        params.add(new WebRequestParam("platform", "android"));
        params.add(new WebRequestParam("isNew", String.valueOf(isNew)));
        // The activity is passed only when the context is one, else null; the answer is only
        // logged.
        new WebRequest(AppsConstant.getInstance().getMainServiceUrl() + "/register", 1,
                context instanceof Activity ? (Activity) context : null,
                (requestSender, out) -> Utils.l("register: " + out), params).start();
    }
}
