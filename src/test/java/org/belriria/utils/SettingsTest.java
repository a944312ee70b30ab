/*
 * Checks the app's small shared helpers against the Robolectric application from AppTestBase.
 * These are the SettingsManager and IntermediateBundle singletons, Convertor's parsing with
 * fallbacks, the counter behind ConfigurationUtils.getUniqueId, and the record that the installed
 * crash handler writes to shared preferences.
 */
package org.belriria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.belriria.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsKeepTheFirstContextAndReadMissingKeysAsEmpty() {
        SettingsManager settings = SettingsManager.getInstance(app);
        // Once created, getInstance returns the same instance even for a null context, so the
        // first context passed is the one kept.
        assertSame(settings, SettingsManager.getInstance(null));
        assertEquals("", settings.getString("nothing"));
        settings.saveString("k", "v");
        // A value saved through SettingsManager is read back through ConfigurationUtils, so both
        // use the same preferences.
        assertEquals("v", ConfigurationUtils.getSharedPreferenceValue(app, "k"));
        Bundle bundle = new Bundle();
        IntermediateBundle.getInstance().setIntermediateBundle(bundle);
        assertSame(bundle, IntermediateBundle.getInstance().getIntermediateBundle());
    }

    @Test
    public void convertorFallsBackToTheDefault() {
        // Surrounding spaces are trimmed. Unparsable text gives 0, and null with a default gives
        // that default, 30000 here.
        assertEquals(12, Convertor.toInt32(" 12 "));
        assertEquals(0, Convertor.toInt32("x"));
        assertEquals(30000, Convertor.toInt32(null, 30000));
        // A six-digit hex colour gets a full alpha byte: #112233 becomes 0xFF112233.
        assertEquals(0xFF112233, Convertor.getColor("#112233"));
    }

    @Test
    public void uniqueIdsDoNotRepeat() {
        int first = ConfigurationUtils.getUniqueId(app);
        // Consecutive calls return consecutive numbers.
        assertEquals(first + 1, ConfigurationUtils.getUniqueId(app));
    }

    @Test
    public void crashHandlerRecordsTheCrashForTheNextLaunch() throws Exception {
        // the handler the app installed; uncaughtException ends the process after this record, so the record itself is called here
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Reflection reaches the private method. It is invoked on the handler read above, so that
        // handler must be a MyExceptionHandler.
        Method record = MyExceptionHandler.class.getDeclaredMethod("handleUncaughtException", String.class);
        record.setAccessible(true);
        record.invoke(handler, "java.lang.IllegalStateException: boom");
        // The record stores the app's version name and code as strings, the message, and a
        // newCrash flag in the belriria preferences.
        assertEquals("1.9.9.6", ConfigurationUtils.getSharedPreferenceValue(app, "versionName"));
        assertEquals("31", ConfigurationUtils.getSharedPreferenceValue(app, "versionCode"));
        assertEquals("java.lang.IllegalStateException: boom", ConfigurationUtils.getSharedPreferenceValue(app, "exceptionMessage"));
        assertTrue(app.getSharedPreferences("belriria", Context.MODE_PRIVATE).getBoolean("newCrash", false));
    }
}
