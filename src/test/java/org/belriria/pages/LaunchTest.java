/*
 * Checks where MainActivity goes at launch. Without a saved fromIntro value it hands over to
 * IntroActivity. With one, the web shell loads the client page and becomes visible once the
 * configuration answers.
 */
package org.belriria.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.belriria.AppTestBase;
import org.belriria.library.R;
import org.belriria.utils.SettingsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunOpensTheIntro() {
        // No fromIntro value is saved, so the first activity started is the intro.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheIntroTheWebShellLoadsTheClient() throws Exception {
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(R.id.webview_container);
        // The shell loads /ws/login under the backend URL the base class saved, and registers
        // NativeApp before the view turns visible.
        assertEquals(backend.getUrl() + "/ws/login", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("NativeApp"));
        waitFor(() -> web.getVisibility() == View.VISIBLE);
    }
}
