/*
 * Lazily creates one shared instance that saves and reads string settings by key through
 * ConfigurationUtils' shared-preference helpers. The context from the first getInstance call is
 * kept, and contexts passed in later calls are ignored.
 */
package org.belriria.utils;

import android.content.Context;

public class SettingsManager {

    private static SettingsManager _instance;
    private Context _ctx;

    public SettingsManager(Context context) {

        this._ctx = context;
    }

    public static SettingsManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new SettingsManager(context);
        }
        return _instance;
    }

    public void saveString(String key, String value) {

        ConfigurationUtils.setSharedPreferenceValue(_ctx, key, value);
    }

    public String getString(String key) {

        return ConfigurationUtils.getSharedPreferenceValue(_ctx, key);
    }


}
