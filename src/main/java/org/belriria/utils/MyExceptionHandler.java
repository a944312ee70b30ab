/*
 * Handles any uncaught exception on the thread it is installed on. It turns the stack trace into a
 * string, writes the device details, app version, trace and a newCrash flag to shared preferences,
 * and then ends the process. The preferences are written before the process is killed, so this
 * order of steps must be kept.
 */
package org.belriria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;
    private final Class<?> myActivityClass;

    /**
     * The context is used for the package lookup and the preference writes; the class is used only
     * as the target of the Intent.
     */
    public MyExceptionHandler(Context context, Class<?> c) {
        myContext = context;
        myActivityClass = c;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // Printing into a StringWriter turns the whole trace, causes included, into a single
        // string.
        exception.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(myContext, myActivityClass);
        String s = stackTrace.toString();
        intent.putExtra("uncaughtException", "Exception is: " + stackTrace.toString());
        intent.putExtra("stacktrace", s);
        handleUncaughtException(s);
        // This runs only after the preference writes have returned; killing the process earlier
        // would lose the crash details.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Stores device and app info together with the stack trace in shared preferences
     * and flags that a new crash happened.
     */
    private void handleUncaughtException(String stackTrace) {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // If this package lookup throws NameNotFoundException, the catch below skips every
            // write, so neither the crash details nor the flag are saved.
            String versionName = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
            String versionCode = String.valueOf(myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode);
            String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            ConfigurationUtils.setSharedPreferenceValue(myContext, "manufacturer", manufacturer);
            ConfigurationUtils.setSharedPreferenceValue(myContext, "model", model);
            ConfigurationUtils.setSharedPreferenceValue(myContext, "versionName", versionName);
            ConfigurationUtils.setSharedPreferenceValue(myContext, "versionCode", versionCode);
            ConfigurationUtils.setSharedPreferenceValue(myContext, "sdkVersion", sdkVersion);
            ConfigurationUtils.setSharedPreferenceValue(myContext, "exceptionMessage", stackTrace);
            ConfigurationUtils.setBooleanSharedPreferenceValue(myContext, "newCrash", true);

        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
