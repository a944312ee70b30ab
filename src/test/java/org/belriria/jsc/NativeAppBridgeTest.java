/*
 * Exercises the JavaScript interface that the main web shell exposes as NativeApp, calling its
 * methods directly as the page would. Setup opens MainActivity past the intro with startMain and
 * takes the bridge object from the shadow WebView. lastScript drains the main looper and returns
 * the last script the shell evaluated, which is how results reach the page. Permission prompts are
 * answered with answerPermissions, and dialogs are read from ShadowDialog. Downloads fetch the
 * backend's files and are checked on disk in the external Downloads folder.
 */
package org.belriria.jsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Collections;

import org.belriria.AppTestBase;
import org.belriria.components.ContactsDialog;
import org.belriria.components.PhonesDialog;
import org.belriria.library.R;
import org.belriria.pages.FullScreenImageView;
import org.belriria.pages.MainActivity;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NativeAppBridgeTest extends AppTestBase {

    /** The device's contacts, as the contacts provider answers the phone query. */
    public static class Contacts extends ContentProvider {
        /**
         * Every query gets the same three rows of name then number. The projection must therefore
         * name exactly two columns, a name and then a number, or addRow rejects the rows. Two rows
         * share a name with different numbers, which tests grouping.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ali", "09121111111"});
            cursor.addRow(new Object[]{"Ali", "09352222222"});
            cursor.addRow(new Object[]{"Sara", "09113333333"});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity main;
    private NativeAppJavascriptInterface bridge;

    @Before
    public void openTheWebShell() throws Exception {
        main = startMain();
        // The interface registered under NativeApp is cast to its concrete type so that tests can
        // call it directly.
        bridge = (NativeAppJavascriptInterface) shadowOf(main.getWebView()).getJavascriptInterface("NativeApp");
    }

    private String lastScript() {
        // Idling first runs any script evaluation the bridge posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void contactListFiltersAndHandsTheChosenNumberToThePage() throws Exception {
        // Registers Contacts under the contacts authority, so the phone query reads its three
        // rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        bridge.showPhoneContactList();
        // The contact list asks for a permission before it opens. Granting it brings up the
        // ContactsDialog.
        answerPermissions(main, true);
        ContactsDialog contacts = (ContactsDialog) ShadowDialog.getLatestDialog();
        ListView list = contacts.findViewById(R.id.lvContacts);
        // The two rows that share a name merge into one entry, so three rows give two contacts.
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.etFilter)).setText("sa");
        // The filter sa leaves one contact.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.etFilter)).setText("");

        // The first entry is the contact with two numbers. Clicking it opens a PhonesDialog that
        // lists both.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PhonesDialog phones = (PhonesDialog) ShadowDialog.getLatestDialog();
        ListView numbers = phones.findViewById(R.id.lvContacts);
        assertEquals(2, numbers.getAdapter().getCount());
        // Picking the second number closes the contact list and calls phoneContactSelected on the
        // page with the name and that number.
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        assertFalse(contacts.isShowing());
        assertTrue(lastScript().endsWith("phoneContactSelected(\"Ali\", \"09352222222\")"));
        // granted: the page's call comes on the bridge's thread
        Thread js = new Thread(bridge::showPhoneContactList);
        // Absorbs anything thrown on this thread, so a failure shows up as the assertion below
        // rather than in the default handler.
        js.setUncaughtExceptionHandler((thread, e) -> { });
        js.start();
        js.join();
        // The dialog appears only after the main looper runs, since a call from another thread is
        // posted there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContactsDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void statusBarVersionTokenAndProfile() {
        // The hex string becomes the status bar color with full alpha once the posted change runs
        // on the main looper.
        bridge.setStatusBarColor("#112233");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF112233, main.getWindow().getStatusBarColor());
        assertEquals("1.9.9.6", bridge.getAppVersion());
        SettingsManager.getInstance(app).saveString("TOKEN", "t-42");
        // getRegId returns whatever is saved under TOKEN.
        assertEquals("t-42", bridge.getRegId());
        assertTrue(bridge.slowCss());
        // setProfile stores its two arguments under USER_ID and WORK_SPACE.
        bridge.setProfile("u7", "w3");
        assertEquals("u7", SettingsManager.getInstance(app).getString("USER_ID"));
        assertEquals("w3", SettingsManager.getInstance(app).getString("WORK_SPACE"));
    }

    @Test
    public void logoutTurnsPushOffAndLoginOn() {
        // logout sets disableNotif to a non-empty value and login empties it again. PushTest shows
        // this same switch silencing notifications.
        bridge.logout();
        assertFalse(SettingsManager.getInstance(app).getString(NameStrings.disableNotif).isEmpty());
        bridge.login();
        assertTrue(SettingsManager.getInstance(app).getString(NameStrings.disableNotif).isEmpty());
    }

    @Test
    public void openUrlAndOpenPhotoStartTheirScreens() {
        // openUrl starts an activity that views the given address as its data URI.
        bridge.openUrl("https://example.org/doc");
        assertEquals(Uri.parse("https://example.org/doc"), shadowOf(main).getNextStartedActivity().getData());
        // openPhoto starts FullScreenImageView with the URL under image and the mime type under
        // mimeType. The user agent and content disposition are not checked.
        bridge.openPhoto(backend.getUrl() + "/files/photo.png", "ua", "inline", "image/png");
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenImageView.class.getName(), photo.getComponent().getClassName());
        assertEquals(backend.getUrl() + "/files/photo.png", photo.getStringExtra("image"));
        assertEquals("image/png", photo.getStringExtra("mimeType"));
    }

    @Test
    public void downloadImageSavesAndShareFileOffersTheDownload() throws Exception {
        // Storage is granted up front, so downloadImage starts without a prompt.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The saved file's name comes from the content disposition, here a.png.
        bridge.downloadImage(backend.getUrl() + "/files/photo.png", "ua", "attachment; filename=\"a.png\"", "image/png");
        File saved = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "a.png");
        // The download finishes off the test thread, so waitFor polls until the file holds all 158
        // bytes.
        waitFor(() -> saved.length() == 158);

        // shareFile downloads first. It then starts a chooser that wraps a send intent whose
        // stream URI ends in the name from the header.
        bridge.shareFile(backend.getUrl() + "/files/photo.png", "ua", "attachment; filename=\"b.png\"", "image/png");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("b.png"));
    }

    @Test
    public void downloadAndShareGoOnOnceStorageIsGrantedAfterADeniedContactList() throws Exception {
        bridge.showPhoneContactList();
        // A denied contact-list request must not block later requests. The storage request raised
        // by downloadImage is answered next as granted, and the download still completes.
        answerPermissions(main, false);
        bridge.downloadImage(backend.getUrl() + "/files/photo.png", "ua", "attachment; filename=\"c.png\"", "image/png");
        answerPermissions(main, true);
        File saved = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "c.png");
        waitFor(() -> saved.length() == 158);
        // With the contact permission denied, no contact list was opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ContactsDialog);

        // Revoking storage makes shareFile ask again. Once storage is granted, the share goes on
        // to the chooser.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.shareFile(backend.getUrl() + "/files/photo.png", "ua", "attachment; filename=\"d.png\"", "image/png");
        answerPermissions(main, true);
        // the permission requests come first in the started activities
        waitFor(() -> { Intent next = shadowOf(main).getNextStartedActivity(); return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()); });
    }

    @Test
    public void nativeNotificationIsPostedWhileTheAppRuns() throws Exception {
        // A running task with MainActivity on top makes the app count as in front while the
        // notifications are posted.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Every media source reports a 300 ms duration with no preparation delay, so a sound
        // played for a notification can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Called on the test thread without a photo, the first notification is posted before the
        // call returns.
        bridge.showNativeNotification("Sara", "hello\nthere", "");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The second call passes the backend photo and a fourth argument, and runs on its own
        // thread as a page call would. After join, its notification has been posted too.
        Thread js = new Thread(() -> bridge.showNativeNotification("Ali", "hi", backend.getUrl() + "/files/photo.png", "x"));
        js.start();
        js.join();
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals("3", SettingsManager.getInstance(app).getString("CHAT_ID"));
    }

    @Test
    public void videoMicPermissionsResumeTheMeetingOnceGranted() {
        // Without camera and microphone grants the check answers false and raises a request.
        // Granting it makes the shell run a script that contains mobileResumeMeeting, and the same
        // check then answers true.
        assertFalse(bridge.checkVideoMicPermissions());
        answerPermissions(main, true);
        assertTrue(lastScript().contains("mobileResumeMeeting"));
        assertTrue(bridge.checkVideoMicPermissions());
    }
}
