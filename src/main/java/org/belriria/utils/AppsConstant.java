package org.belriria.utils;

import android.content.Context;

import org.belriria.BelririaApplication;
import org.belriria.library.R;

/**
 * The web client's and the service's addresses: the ones the enterprise QR set-up saved
 * (NameStrings.appUrl, NameStrings.baseUrl), else the defaults in the string resources.
 */
public class AppsConstant {

    /**
     * Asked for by checkVideoMicPermissions; MainActivity then resumes the page's meeting.
     */
    public static final int _REQUEST_VIDEO_CALL_PERMISSION = 1984;

    private static volatile AppsConstant Instance;

    /** The web client's start page. */
    public String _URL_LOGIN;
    /** The configuration JSON that UrlController reads. */
    public String _URL_BASE_CONFIGURATION;
    private String mainClientUrl;
    private String mainServiceUrl;

    public static AppsConstant getInstance() {
        if (Instance == null) {
            synchronized (AppsConstant.class) {
                if (Instance == null) {
                    AppsConstant instance = new AppsConstant();
                    instance.resetUrls();
                    Instance = instance;
                }
            }
        }
        return Instance;
    }

    /**
     * Reads the saved addresses again, after the QR set-up changed them.
     */
    public void resetUrls() {
        Context context = BelririaApplication.applicationContext;
        mainClientUrl = orDefault(ConfigurationUtils.getSharedPreferenceValue(context, NameStrings.appUrl),
                context.getString(R.string.default_app_url));
        mainServiceUrl = orDefault(ConfigurationUtils.getSharedPreferenceValue(context, NameStrings.baseUrl),
                context.getString(R.string.default_base_url));
        _URL_LOGIN = mainClientUrl + "/ws/login";
        _URL_BASE_CONFIGURATION = mainServiceUrl + "/config";
    }

    private static String orDefault(String saved, String fallback) {
        return saved.length() > 0 ? saved : fallback;
    }

    public String getMainClientUrl() {
        return mainClientUrl;
    }

    public String getMainServiceUrl() {
        return mainServiceUrl;
    }
}
