package org.belriria;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.belriria.backend.BackendServer;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Shadows;

/**
 * Starts the backend stand-in, points the app at it as the QR set-up would, and clears the
 * app's process-wide singletons, which outlive Robolectric's per-test application.
 */
public abstract class AppTestBase {

    protected static BackendServer backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0, new File("stubs/data"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() throws Exception {
        clearStatic(SettingsManager.class, "_instance");
        app = RuntimeEnvironment.getApplication();
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.appUrl, backend.getUrl());
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.baseUrl, backend.getUrl());
        AppsConstant.getInstance().resetUrls();
    }

    protected static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
