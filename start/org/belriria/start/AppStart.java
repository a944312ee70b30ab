package org.belriria.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.belriria.backend.BackendServer;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.NameStrings;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start: runs the backend stand-in on localhost (-Dport, default 8080) and the app
 * under Robolectric, the Android host here. The launcher intent's activity is started and its
 * main looper run, as a device would; each activity the app opens after it is started the same
 * way, and what each one shows (its texts, the WebView's URL) is printed.
 * -Dreturning=true starts it as on a device where the intro has already been passed.
 */
public class AppStart {

    static String backendUrl;

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(Integer.getInteger("port", 8080), new File("stubs/data"));
        backendUrl = backend.getUrl();
        System.out.println("backend stand-in: " + backendUrl);
        boolean ok = true;
        for (Failure failure : new JUnitCore().run(Device.class).getFailures()) {
            System.out.println(failure.getTrace());
            ok = false;
        }
        backend.stop();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // the setting the enterprise QR set-up writes: where the client and the service are
            ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.appUrl, backendUrl);
            ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.baseUrl, backendUrl);
            AppsConstant.getInstance().resetUrls();
            if (Boolean.getBoolean("returning"))
                ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.fromIntro, "x");

            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int hop = 0; intent != null && hop < 4; hop++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                runLooper(3000);
                System.out.println("== on screen: " + type.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
                print(activity.getWindow().getDecorView(), "  ");
                intent = Shadows.shadowOf(app).getNextStartedActivity();
            }
        }

        private static void runLooper(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof WebView) {
                System.out.println(indent + "WebView: " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
