/*
 * Posts notifications through Utils.showNotification and IntentUtils.showNotification, then
 * inspects them through the shadow NotificationManager. Each tap target is read from the intent
 * saved in the notification's PendingIntent, so nothing is actually sent. The @Before step creates
 * the app's channel, which the first test checks for importance and sound before posting to it.
 * The last test checks GraphicUtils.getCroppedBitmap on its own, under native graphics, because it
 * reads back real pixels.
 */
package org.belriria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.belriria.AppTestBase;
import org.belriria.library.R;
import org.belriria.pages.MainActivity;
import org.belriria.utils.graphics.GraphicUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestBase {

    private NotificationManager nm;

    @Before
    public void channel() {
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run before any showNotification call here, since they post to
        // NameStrings.NOTIFICATIONS_CHANNEL.
        Utils.createNotificationSimpleChannel(app);
    }

    private Intent tapIntent(Notification n) {
        // A PendingIntent's shadow keeps the intent it wraps, so the target of a tap can be
        // checked without firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensTheAppWithItsPageThenCancels() {
        NotificationChannel channel = nm.getNotificationChannel(NameStrings.NOTIFICATIONS_CHANNEL);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // The sound URI ends with the resource id of raw/notif, so the channel plays that sound.
        assertTrue(channel.getSound().toString().endsWith("/" + R.raw.notif));

        // The notification is looked up by the tag d1 and id 5 passed here. The URL argument after
        // the tag becomes pageUrl in the tap bundle.
        Utils.showNotification("Ali", "", 5, "", "", "", app, null, "hi", false, null, "d1", "http://localhost/ws/chat/1", false, true);
        Notification n = shadowOf(nm).getNotification("d1", 5);
        assertEquals(NameStrings.NOTIFICATIONS_CHANNEL, n.getChannelId());
        // The tap opens MainActivity with a bundle that carries the page URL and has
        // openNotifFromRunningApp set.
        Bundle bundle = tapIntent(n).getBundleExtra("bundle");
        assertEquals(MainActivity.class.getName(), tapIntent(n).getComponent().getClassName());
        assertEquals("http://localhost/ws/chat/1", bundle.getString("pageUrl"));
        assertTrue(bundle.getBoolean("openNotifFromRunningApp"));
        // Bundle equality is identity, so the singleton holds this same bundle object.
        assertEquals(bundle, IntermediateBundle.getInstance().getIntermediateBundle());

        // The fourteen-argument overload with its last flag true, given the same tag and id,
        // leaves no notification posted.
        Utils.showNotification("Ali", "", 5, "", "", "", app, null, "hi", false, null, "d1", "", true);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aUrlOpensAViewAndALogoIsTheLargeIcon() {
        Bitmap logo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // With a URL as the second argument, the tap becomes ACTION_VIEW of that URL instead of
        // opening the app, and no notificationMessage extra is added.
        Utils.showNotification("Ali", "https://example.org/x", 6, "", "", "", app, null, "hi", false, logo, "d1", "", false);
        Notification n = shadowOf(nm).getNotification("d1", 6);
        assertEquals(Intent.ACTION_VIEW, tapIntent(n).getAction());
        assertEquals(Uri.parse("https://example.org/x"), tapIntent(n).getData());
        // A width of 40 shows the large icon was made from the given logo.
        assertEquals(40, n.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
        assertFalse(tapIntent(n).hasExtra("notificationMessage"));
    }

    @Test
    public void nonPositiveIdsAreNumberedFromTheProcess() {
        // Id 0 is not used as given, so the notification is read as the first one posted instead
        // of by id.
        Utils.showNotification("A", "", 0, null, null, "", app, null, "t", false, null, "s", "", false);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("A", tapIntent(n).getStringExtra("notificationMessage"));
    }

    @Test
    public void intentUtilsNotificationHasTheBigView() {
        // The eleven-argument variant takes no tag and sets a big content view built from the
        // notify_msg layout.
        IntentUtils.showNotification("Ali", "", 9, null, null, null, app, null, "hello", false, null);
        Notification n = shadowOf(nm).getNotification(9);
        assertNotNull(n);
        assertEquals(R.layout.notify_msg, n.bigContentView.getLayoutId());
        // a second notification's tap carries its own message, through an immutable intent
        IntentUtils.showNotification("Sara", "", 10, null, null, null, app, null, "hi", false, null);
        assertEquals("Sara", tapIntent(shadowOf(nm).getNotification(10)).getStringExtra("notificationMessage"));
        assertTrue(shadowOf(shadowOf(nm).getNotification(10).contentIntent).isImmutable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoIsCroppedRound() {
        // A 20 by 30 red bitmap is cropped to 20 by 20, the shorter side. Its corner pixel becomes
        // fully transparent and its centre, at (10,10), stays red.
        Bitmap square = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap round = GraphicUtils.getCroppedBitmap(square);
        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(10, 10));
    }
}
