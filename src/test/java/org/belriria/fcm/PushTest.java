/*
 * Feeds data messages to MyFirebaseMessagingService.onMessageReceived and counts the notifications
 * the shadow NotificationManager holds afterward. The chat helper builds the JSON payload: a type,
 * a key naming the conversation (dialog or thread), a sender and a message id. deliver hands that
 * payload to the service on its own thread and joins it, so each delivery ends before the next
 * assertion. Setup saves USER_ID as me, and the tests show that messages sent by me post nothing.
 * Seen and deleted messages cancel notifications posted earlier for the same conversation or
 * message id.
 */
package org.belriria.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.belriria.AppTestBase;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private MyFirebaseMessagingService service;
    private NotificationManager nm;

    @Before
    public void startTheService() {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SettingsManager.getInstance(app).saveString("USER_ID", "me");
    }

    /**
     * The extra text goes right after the type field, so callers can add top-level fields such as
     * wait_delay. Every body carries the same title, and text with an escaped newline.
     */
    private static String chat(String type, String key, String dialog, String from, String messageId, String extra) {
        return "{\"type\":\"" + type + "\"" + extra + ",\"body\":{\"" + key + "\":\"" + dialog + "\",\"from\":\"" + from
                + "\",\"photo\":\"\",\"title\":\"Ali\",\"body\":\"hello\\nthere\",\"url\":\"\",\"message_id\":\"" + messageId + "\"}}";
    }

    /** Delivers a data message on a worker thread, as the push host does. */
    private void deliver(String json) throws InterruptedException {
        // The JSON string travels under the data key of the RemoteMessage map, and a separate
        // thread runs the handler as a push host would.
        Thread host = new Thread(() -> service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", json))));
        host.start();
        host.join();
    }

    private int shown() {
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void chatMessageIsShownThenSeenCancelsIt() throws Exception {
        deliver(chat("chat_message", "dialog", "d1", "ali", "m1", ""));
        assertEquals(1, shown());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The escaped newline in the body arrives as a space in the notification text.
        assertEquals("hello there", n.extras.getString(Notification.EXTRA_TEXT));
        deliver(chat("chat_message", "dialog", "d1", "ali", "m2", ""));
        deliver(chat("chat_message", "dialog", "d2", "ali", "m3", ""));
        // A second message in d1 and one in d2 each add a notification, for three in all.
        assertEquals(3, shown());
        // the screen is woken for a few seconds only
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Six seconds of main-looper time pass before the wake lock shows as released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Seen for d1 cancels both d1 notifications and leaves only the one for d2.
        deliver("{\"type\":\"chat_message_seen\",\"body\":{\"dialog\":\"d1\"}}");
        assertEquals(1, shown());
    }

    @Test
    public void sameMessageReusesItsNotificationAndDeletedCancelsIt() throws Exception {
        deliver(chat("chat_message", "dialog", "d1", "ali", "m1", ""));
        // An update with the same message id m1 replaces its notification, so the count stays at
        // one.
        deliver(chat("chat_message_updated", "dialog", "d1", "ali", "m1", ""));
        assertEquals(1, shown());
        // Putting deleted true before message_id marks the same message as deleted, which cancels
        // its notification.
        deliver(chat("chat_message_updated", "dialog", "d1", "ali", "m1", "").replace("\"message_id\"", "\"deleted\":true,\"message_id\""));
        assertEquals(0, shown());
    }

    @Test
    public void genericAndInboxMessagesUseTheThreadAndInboxSeenCancels() throws Exception {
        // generic and inbox_message payloads use the thread key. Two message ids under t1 give two
        // notifications.
        deliver(chat("generic", "thread", "t1", "ali", "g1", ""));
        deliver(chat("inbox_message", "thread", "t1", "ali", "i1", ""));
        assertEquals(2, shown());
        // The notification is looked up by tag t1 and by the integer id saved in SettingsManager
        // under the message id i1. So a message id maps to its notification through stored
        // settings.
        assertNotNull(shadowOf(nm).getNotification("t1", Integer.parseInt(SettingsManager.getInstance(app).getString("i1"))));
        // inbox_message_seen for t1 cancels both notifications of that thread.
        deliver("{\"type\":\"inbox_message_seen\",\"body\":{\"thread\":\"t1\"}}");
        assertEquals(0, shown());
    }

    @Test
    public void ownMessagesAndDisabledPushShowNothing() throws Exception {
        // The sender equals the USER_ID saved in setup, so nothing is shown.
        deliver(chat("chat_message", "dialog", "d1", "me", "m1", ""));
        assertEquals(0, shown());
        // A non-empty disableNotif value, here 1, also silences messages from other senders.
        SettingsManager.getInstance(app).saveString(NameStrings.disableNotif, "1");
        deliver(chat("chat_message", "dialog", "d1", "ali", "m2", ""));
        assertEquals(0, shown());
    }

    @Test
    public void waitDelayPostsLaterUnlessSeenFirst() throws Exception {
        // A wait_delay of 1 holds the notification back: nothing is shown at once, and waitFor
        // lets real time pass until it appears.
        deliver(chat("chat_message", "dialog", "d1", "ali", "m1", ",\"wait_delay\":\"1\""));
        assertEquals(0, shown());
        waitFor(() -> shown() == 1);

        deliver(chat("chat_message", "dialog", "d2", "ali", "m2", ",\"wait_delay\":\"1\""));
        // Seen for d2 arrives within its delay. After 1.5 seconds only the earlier d1 notification
        // exists, so the delayed one was dropped.
        deliver("{\"type\":\"chat_message_seen\",\"body\":{\"dialog\":\"d2\"}}");
        Thread.sleep(1500);
        assertEquals(1, shown());
    }

    @Test
    public void photoBecomesTheLargeIcon() throws Exception {
        // The photo field points at the backend's photo.png. The image is fetched and becomes the
        // notification's large icon.
        deliver(chat("chat_message", "dialog", "d1", "ali", "m1", "").replace("\"photo\":\"\"", "\"photo\":\"" + backend.getUrl() + "/files/photo.png\""));
        assertNotNull(shadowOf(nm).getAllNotifications().get(0).getLargeIcon());
    }

    @Test
    public void newTokenIsSavedAndRegistered() throws Exception {
        String token = "t-new";
        // onNewToken stores the token under TOKEN. The backend registration arrives after the call
        // returns, so waitFor polls for an entry whose regId is the token and whose isNew is true.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken(token);
        assertEquals(token, SettingsManager.getInstance(app).getString("TOKEN"));
        waitFor(() -> backend.getRegistered().stream().anyMatch(r -> token.equals(r.get("regId")) && "true".equals(r.get("isNew"))));
    }
}
