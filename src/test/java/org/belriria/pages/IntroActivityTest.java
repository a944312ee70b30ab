/*
 * Checks the intro screen's pager and dots, and how its start button waits for a push token before
 * leaving. The first test lets the app fetch a token and register it with the backend, and only
 * then presses start. The next two empty TOKEN after setup, so start must wait and poll; the last
 * sets the business build flag. Outcomes are read from the activity's started intents and from the
 * dialogs ShadowDialog records.
 */
package org.belriria.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;

import org.belriria.AppTestBase;
import org.belriria.BelririaApplication;
import org.belriria.library.R;
import org.belriria.utils.SettingsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends AppTestBase {

    @Test
    public void sixPagesWithDotsThenStartRegistersTheTokenAndOpensTheApp() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_view_pager);
        ViewGroup dots = intro.findViewById(R.id.bottom_pages);
        // The pager opens on index 5, the last of six. Dot 5 carries the active color and dot 0
        // the inactive one.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(5, pager.getCurrentItem());
        assertEquals(0xFFDB4C3F, ((ColorDrawable) dots.getChildAt(5).getBackground()).getColor());
        assertEquals(0xFFBBBBBB, ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());

        // The token the messaging library hands out is the one that must reach the backend's
        // registrations before start is pressed.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> backend.getRegistered().stream().anyMatch(r -> token.equals(r.get("regId"))));
        // Start stores fromIntro as x, the setting MainActivity checks at launch. It opens
        // MainActivity with a fromIntro extra and finishes the intro.
        intro.findViewById(R.id.start_messaging_button).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromIntro", false));
        assertEquals("x", SettingsManager.getInstance(app).getString("fromIntro"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void startWaitsWithAProgressDialogUntilTheTokenArrives() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Emptying TOKEN after setup means the start click finds no token.
        SettingsManager.getInstance(app).saveString("TOKEN", "");
        intro.findViewById(R.id.start_messaging_button).performClick();
        // Idling shows the waiting dialog, and no activity starts while the token is empty.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Once a token is saved, three seconds of looper time let the polling see it, close the
        // dialog and open MainActivity.
        SettingsManager.getInstance(app).saveString("TOKEN", "t1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(waiting.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileWaitingStopsThePolling() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        SettingsManager.getInstance(app).saveString("TOKEN", "");
        controller.get().findViewById(R.id.start_messaging_button).performClick();
        // Tearing the activity down while it waits must stop the polling. A token saved afterwards
        // then starts nothing.
        controller.pause().stop().destroy();
        SettingsManager.getInstance(app).saveString("TOKEN", "t1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void enterpriseBuildGoesToTheQrSetUp() {
        // With the business flag set, start goes to QRActivity instead of MainActivity.
        BelririaApplication._isBusinessVersion = true;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.start_messaging_button).performClick();
        assertEquals(QRActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
