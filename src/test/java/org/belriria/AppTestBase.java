package org.belriria;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.view.View;

import androidx.core.content.FileProvider;

import org.belriria.backend.BackendServer;
import org.belriria.pages.MainActivity;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the backend stand-in, points the app at it as the QR set-up would, and clears the
 * app's process-wide singletons, which outlive Robolectric's per-test application.
 */
public abstract class AppTestBase {

    protected static BackendServer backend;
    protected static String defaultConfig;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0, new File("stubs/data"));
        defaultConfig = new String(Files.readAllBytes(new File("stubs/data/config.json").toPath()), StandardCharsets.UTF_8);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() throws Exception {
        clearStatic(SettingsManager.class, "_instance");
        // FileProvider keeps the roots of the first test's storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        backend.setConfig(defaultConfig);
        app = RuntimeEnvironment.getApplication();
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.appUrl, backend.getUrl());
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.baseUrl, backend.getUrl());
        AppsConstant.getInstance().resetUrls();
    }

    /** The app installs its crash handler, which ends the process: not this test JVM. */
    @After
    public void removeCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The launcher's MainActivity once the intro was passed, after the configuration answered. */
    protected MainActivity startMain() throws Exception {
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getWebView().getVisibility() == View.VISIBLE);
        return main;
    }

    protected void grant(String... permissions) {
        Shadows.shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Answers the activity's last permission request as the system would: one answer for all the
     * permissions asked, or one each.
     */
    protected void answerPermissions(Activity activity, boolean... granted) {
        ShadowActivity.IntentForResult next, request = null;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null)
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction()))
                request = next;
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean yes = granted[granted.length == 1 ? 0 : i];
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (yes)
                grant(names[i]);
        }
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    protected static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, and the clock that background loopers read, until the condition
     * holds (background threads post to the main looper).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
