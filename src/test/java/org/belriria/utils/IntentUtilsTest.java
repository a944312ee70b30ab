/*
 * Drives IntentUtils against a Robolectric activity and reads back the intents it started from the
 * shadow's queue of started activities, checking actions, data URIs, extras, MIME types and
 * request codes. next() removes one intent from that queue on each call, so each block must
 * consume exactly the intents the call before it started, in the order they were started. chosen()
 * unwraps the chooser that the share methods launch. file() writes small files into the cache
 * directory, so the methods that turn a path into a content URI have a real file to work on.
 */
package org.belriria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileWriter;

import org.belriria.AppTestBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest extends AppTestBase {

    /**
     * A new activity is built before each test, so intents started in one test are not read in
     * another.
     */
    private Activity activity;

    @Before
    public void anActivity() {
        // setup() takes the activity through create, start and resume, as a running screen would
        // be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent next() {
        // Removes and returns the oldest intent started from this activity, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser. It then returns the intent wrapped in
        // EXTRA_INTENT, which holds the real action and extras.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File file(String name) throws Exception {
        // The four bytes written make the file exist and be non-empty.
        File f = new File(activity.getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("data");
        }
        return f;
    }

    @Test
    public void sharingTextMailAndFiles() throws Exception {
        IntentUtils.share(activity, "c", "subject", "body");
        Intent send = chosen(next());
        assertEquals("body", send.getStringExtra(Intent.EXTRA_TEXT));
        IntentUtils.shareEmail(activity, "c", "s", "t", "a@example.org");
        Intent mail = chosen(next());
        // The address must be both the data URI's scheme-specific part and the only element of
        // EXTRA_EMAIL.
        assertEquals("a@example.org", mail.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[]{"a@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        IntentUtils.shareFile(activity, "c", "t", file("doc.txt").getPath());
        Uri stream = chosen(next()).getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is handed out as a content URI under the app's provider authority rather than
        // as a file URI.
        assertEquals("content", stream.getScheme());
        assertEquals("org.belriria.provider", stream.getAuthority());
    }

    @Test
    public void urlsImagesAndCalls() throws Exception {
        IntentUtils.startUrl("example.org/a", activity);
        assertEquals(Uri.parse("http://example.org/a"), next().getData());
        IntentUtils.startUrl("https://example.org", activity);
        assertEquals(Uri.parse("https://example.org"), next().getData());
        IntentUtils.showImage(file("p.png").getPath(), activity);
        Intent image = next();
        assertEquals("image/*", image.getType());
        assertEquals("content", image.getData().getScheme());
        // Both call helpers build a tel: URI from the digits as given. callPhone also uses
        // ACTION_DIAL, which opens the dialler without placing the call.
        IntentUtils.callNumberApp("0912", activity);
        assertEquals(Uri.parse("tel:0912"), next().getData());
        IntentUtils.callPhone(activity, "0935");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0935"), dial.getData());
    }

    @Test
    public void pickersUseTheirRequestCodes() {
        // as on a device, the public folders lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The picker is started for a result with the caller's request code, 7 here, which the
        // caller matches when the result comes back.
        IntentUtils.chooseGalleryImage(activity, 7);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(7, gallery.requestCode);
        // The file picker accepts any MIME type.
        IntentUtils.getFileIntent(activity, 8);
        ShadowActivity.IntentForResult files = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, files.requestCode);
        assertEquals("*/*", files.intent.getType());
        // The returned URI is the same one handed to the camera as EXTRA_OUTPUT, so the caller can
        // read the photo from it once the result arrives.
        Uri photo = IntentUtils.openCameraIntent(activity, 9);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(photo, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals("content", photo.getScheme());
        IntentUtils.openCameraIntent2(activity, 10);
        assertEquals("content", ((Uri) shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void appsPackagesFilesAndPermissions() throws Exception {
        // A package that is not installed gives false, and the app's own package gives true.
        assertFalse(IntentUtils.startApp(activity, "org.example.missing"));
        assertTrue(IntentUtils.startApp(activity, activity.getPackageName()));
        assertFalse(IntentUtils.installApk("/nowhere/app.apk", activity));
        // Drops one pending started intent, so that the next() after the install reads the install
        // intent and not an earlier one.
        next();
        // Once the file exists, the install intent carries the APK MIME type and a content URI.
        assertTrue(IntentUtils.installApk(file("app.apk").getPath(), activity));
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        IntentUtils.openFile(activity, file("notes.txt").getPath());
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The read-grant flag lets the viewing app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The expected answers follow the test setup: CAMERA granted, SEND_SMS not, and a null
        // context answers true.
        assertTrue(IntentUtils.hasPermission(activity, Manifest.permission.CAMERA));
        assertFalse(IntentUtils.hasPermission(activity, Manifest.permission.SEND_SMS));
        assertTrue(IntentUtils.hasPermission(null, Manifest.permission.SEND_SMS));
    }
}
