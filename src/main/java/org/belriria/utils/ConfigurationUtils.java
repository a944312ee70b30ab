package org.belriria.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.belriria.BuildConfig;

/**
 * Screen, font, settings and permission helpers shared by the pages and dialogs.
 */
public class ConfigurationUtils {

    /**
     * Base text size in px on a 720 px wide screen; getTextSizeDifferent scales it to this one.
     */
    public static final int START_SIZE = 30;

    /**
     * Permission requests without their own code use this one; MainActivity hands its results to
     * _ExtraActivityResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1983;

    private static final String PREFERENCES = "belriria";
    private static final HashMap<String, Typeface> _fonts = new HashMap<>();

    public static float getTextSizeDifferent(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context)) / 720f;
    }

    public static Typeface getLabelFont(Context context) {
        return getCommonLabelFont(context, NameStrings._font_shabnam);
    }

    /**
     * Loads assets/fonts/fileName once and keeps it for the process.
     */
    public static synchronized Typeface getCommonLabelFont(Context context, String fileName) {
        Typeface font = _fonts.get(fileName);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            _fonts.put(fileName, font);
        }
        return font;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads "".
     */
    public static String getSharedPreferenceValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * Written at once (commit), so a value stored just before the process ends is kept.
     */
    public static void setSharedPreferenceValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static void setBooleanSharedPreferenceValue(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * A new number on each call, kept across restarts: notification ids and PendingIntent codes.
     */
    public static synchronized int getUniqueId(Context context) {
        int id = Convertor.toInt32(getSharedPreferenceValue(context, "uniqueId"), 0) + 1;
        setSharedPreferenceValue(context, "uniqueId", String.valueOf(id));
        return id;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * A content URI through the app's FileProvider (authority: package name + ".provider").
     */
    public static Uri getFileURI(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void initTypefaces(ViewGroup group, Typeface font) {
        initTypefacesAndSize(group, font, -1);
    }

    public static void initFontSize(ViewGroup group, float px) {
        initTypefacesAndSize(group, null, px);
    }

    /**
     * Every TextView in the tree (buttons and fields too) gets the font, when given, and the size
     * in px, when above 0.
     */
    public static void initTypefacesAndSize(ViewGroup group, Typeface font, float px) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                initTypefacesAndSize((ViewGroup) child, font, px);
            } else if (child instanceof TextView) {
                if (font != null)
                    ((TextView) child).setTypeface(font);
                if (px > 0)
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
    }

    public static void setDimAmount(Dialog dialog) {
        dialog.getWindow().setDimAmount(0.6f);
    }

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return isPermissionsGranted(activity, new String[]{permission});
    }

    public static boolean isPermissionsGranted(Activity activity, String[] permissions) {
        return isPermissionsGranted(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * True when every permission is granted; else asks for the missing ones with requestCode and
     * answers false: the activity's onRequestPermissionsResult goes on.
     */
    public static boolean isPermissionsGranted(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean isCameraPermissionGranted(Activity activity) {
        return isPermissionGranted(activity, Manifest.permission.CAMERA);
    }

    public static boolean isStoragePermissionGranted(Activity activity) {
        return isPermissionsGranted(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }
}
