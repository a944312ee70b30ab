/*
 * Runs MainActivity against the test backend and changes the configuration it serves to steer each
 * scenario. The scenarios cover offline handling, update prompts, sleep timeouts, notification
 * links, link and popup routing, back presses, the page's file chooser and downloads. config
 * rewrites one key of the default configuration. Tests then start the activity with startMain or
 * an ActivityController and poll with waitFor, because configuration replies and downloads arrive
 * off the main thread. Permission prompts are answered with answerPermissions. nextForResult skips
 * past the permission requests queued among the started activities to reach the real screen.
 */
package org.belriria.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.belriria.AppTestBase;
import org.belriria.components.ConfirmDialog;
import org.belriria.components.TakePhotoDialog;
import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Read and write storage, granted together where a test must skip the storage prompt.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String config(String key, String value) {
        // The pattern matches the quoted key, a colon, one space, then everything up to the next
        // comma or line end. Only the first match is replaced, and value must carry its own
        // quotes. For example, sleep_timeout with the quoted 45000 turns the key's old value into
        // "45000". A key written without exactly one space after its colon is left unchanged.
        return defaultConfig.replaceFirst("\"" + key + "\": [^,\\n]*", "\"" + key + "\": " + value);
    }

    @Test
    public void offlinePageThenRetryBringsTheWebBack() throws Exception {
        // Uncaught exceptions from any thread are collected rather than handled as crashes, so the
        // final assertion can list them. The previous handler is put back just before that check.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The base URL points at a local port with nothing listening, so the configuration request
        // fails.
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.baseUrl, "http://localhost:1");
        // resetUrls makes the app pick up the base URL just saved.
        org.belriria.utils.AppsConstant.getInstance().resetUrls();
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout rlMain = main.findViewById(R.id.rlMain);
        // The offline page is added as a second child of rlMain. The web view stays invisible and
        // a toast is shown.
        waitFor(() -> rlMain.getChildCount() == 2);
        assertEquals(View.INVISIBLE, main.getWebView().getVisibility());
        assertTrue(ShadowToast.shownToastCount() > 0);

        // Pointing back at the backend and pressing retry must remove the offline page, leaving
        // one child, and show the web view.
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.baseUrl, backend.getUrl());
        org.belriria.utils.AppsConstant.getInstance().resetUrls();
        main.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> rlMain.getChildCount() == 1 && main.getWebView().getVisibility() == View.VISIBLE);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void configurationSavesTheSleepTimeout() throws Exception {
        // The configured sleep_timeout must end up stored as the string 45000 under sleepTimeOut.
        backend.setConfig(config("sleep_timeout", "\"45000\""));
        startMain();
        waitFor(() -> "45000".equals(SettingsManager.getInstance(app).getString(NameStrings.sleepTimeOut)));
    }

    @Test
    public void newPackIsDownloadedUnzippedAndInstalled() throws Exception {
        // The saved settings record android_release 9 while the backend serves 10 with a pack URL.
        // This difference makes the app offer the new pack in a ConfirmDialog.
        SettingsManager.getInstance(app).saveString("settings", "{\"android_release\": \"9\"}");
        backend.setConfig(config("android_release", "\"10\"").replace("\"android_url\": \"\"", "\"android_url\": \"{base}/files/pack.zip\""));
        MainActivity main = startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // Confirming downloads and unpacks the pack and finishes the activity. It then starts an
        // installer view intent for a content URI; the unpacked file, recorded under
        // LAST_PACK_PATH, is belriria.apk.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmOk).performClick();
        waitFor(main::isFinishing);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        File apk = new File(SettingsManager.getInstance(app).getString("LAST_PACK_PATH"));
        assertEquals("belriria.apk", apk.getName());
        assertTrue(apk.isFile());
    }

    @Test
    public void newerVersionAsksToUpdateOnceStorageIsGranted() throws Exception {
        // A newer version name first triggers a storage request, expected with request code 1983,
        // before any update dialog appears.
        backend.setConfig(config("last_android_version_name", "\"2.0.0.0\""));
        MainActivity main = startMain();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(1983, shadowOf(main).getLastRequestedPermission().requestCode);
        // The first answer denies, and a second request follows. Granting that one opens the
        // update dialog.
        answerPermissions(main, false);
        answerPermissions(main, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An update that is not forced shows a negative button. The positive button opens the pack
        // URL as a view intent.
        assertEquals(View.VISIBLE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Uri.parse(backend.getUrl() + "/files/pack.zip"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void forcedUpdateHasOneButton() throws Exception {
        grant(STORAGE);
        // Setting last_android_version_force_update to true hides the negative button, leaving
        // only the positive one.
        backend.setConfig(config("last_android_version_name", "\"2.0\"").replace("\"last_android_version_force_update\": false", "\"last_android_version_force_update\": true"));
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
    }

    @Test
    public void enterpriseBuildReadsTheEnterpriseVersion() throws Exception {
        grant(STORAGE);
        // With the business flag set, only the enterprise version field is raised, yet the update
        // dialog still appears, so that field is the one read. A registration with the backend is
        // expected as well.
        org.belriria.BelririaApplication._isBusinessVersion = true;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { }); // a failed check fails the test, not the JVM
        backend.setConfig(config("enterprise_last_android_version_name", "\"2.0.0-beta\""));
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(backend.getRegistered().isEmpty());
    }

    @Test
    public void sleepTimeoutResetsTheSocketAndResumeReloads() throws Exception {
        // A 100 ms sleep timeout. Once it is saved, pausing lets the timer run resetSocketIO on
        // the page, and the next resume reloads the web view once.
        backend.setConfig(config("sleep_timeout", "\"100\""));
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = controller.get().getWebView();
        waitFor(() -> "100".equals(SettingsManager.getInstance(app).getString(NameStrings.sleepTimeOut)));
        controller.pause();
        // String.valueOf turns the null seen before any script has run into text, so contains does
        // not throw.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("resetSocketIO"));
        controller.resume();
        waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
    }

    @Test
    public void zeroSleepTimeoutSchedulesNothing() throws Exception {
        // With a timeout of 0 nothing is scheduled. After pausing, 300 ms of real time and an idle
        // main looper leave no evaluated script at all.
        backend.setConfig(config("sleep_timeout", "\"0\""));
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "0".equals(SettingsManager.getInstance(app).getString(NameStrings.sleepTimeOut)));
        controller.pause();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void notificationPageUrlIsLoadedOnlyForAppUrls() throws Exception {
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        // The first URL is on the backend and the second on another host. Only the first may be
        // loaded from the notification bundle.
        for (String page : new String[]{backend.getUrl() + "/ws/chat/7", "http://elsewhere.example/ws/chat/7"}) {
            Bundle bundle = new Bundle();
            bundle.putString("pageUrl", page);
            bundle.putBoolean("openNotifFromRunningApp", true);
            // The page URL and the running-app flag ride in a bundle under the bundle extra, the
            // way a notification opens the activity.
            Intent intent = new Intent(app, MainActivity.class).putExtra("bundle", bundle);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            WebView web = controller.get().getWebView();
            // 400 ms of looper time lets any posted load run before the last loaded URL is
            // compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            boolean loaded = page.equals(shadowOf(web).getLastLoadedUrl());
            assertEquals(page.startsWith(backend.getUrl()), loaded);
            // the next resume keeps the user's place
            web.loadUrl(backend.getUrl() + "/ws/home");
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(backend.getUrl() + "/ws/home", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void recreatedActivitySetsUpItsWebView() throws Exception {
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        // Passing a saved-instance bundle takes the recreation path. That path must still create
        // the web view and register NativeApp.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
        waitFor(() -> main.getWebView() != null && main.getWebView().getVisibility() == View.VISIBLE);
        assertNotNull(shadowOf(main.getWebView()).getJavascriptInterface("NativeApp"));
    }

    /**
     * A main-frame GET with a user gesture for the given URL, enough for the shell's
     * shouldOverrideUrlLoading. It has no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void foreignLinksAndPopupsOpenOutsideAndOnlyAppPagesGetTheCamera() throws Exception {
        MainActivity main = startMain();
        WebView web = main.getWebView();
        // A foreign link is overridden and opened outside as a view intent. A backend page returns
        // false and loads inside the shell.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, request("http://elsewhere.example/a")));
        assertEquals(Uri.parse("http://elsewhere.example/a"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, request(backend.getUrl() + "/ws/chat")));

        WebView.WebViewTransport transport = web.new WebViewTransport();
        // Asking the chrome client for a new window fills the transport with a popup web view. A
        // foreign URL in that popup opens outside and never reaches the main view.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://elsewhere.example/b");
        assertEquals(Uri.parse("http://elsewhere.example/b"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse("http://elsewhere.example/b".equals(shadowOf(web).getLastLoadedUrl()));

        StringBuilder answers = new StringBuilder();
        // Camera requests are denied for the foreign origin and granted for the backend's own,
        // giving deny then grant in loop order.
        for (String origin : new String[]{"http://elsewhere.example/", backend.getUrl() + "/"})
            shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.append(" grant"); }
                public void deny() { answers.append(" deny"); }
            });
        assertEquals(" deny grant", answers.toString());
    }

    @Test
    public void backGoesBackInTheWebThenExitsOnTheSecondPressAtHome() throws Exception {
        MainActivity main = startMain();
        WebView web = main.getWebView();
        // canGoBack is true and a chat page has finished, so back calls goBack once. After
        // /ws/home finishes, back no longer goes back: the first press keeps the activity and the
        // second finishes it.
        shadowOf(web).setCanGoBack(true);
        web.getWebViewClient().onPageFinished(web, backend.getUrl() + "/ws/chat/7");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        web.getWebViewClient().onPageFinished(web, backend.getUrl() + "/ws/home");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The next activity started for a result, past the permission requests. */
    private static Intent nextForResult(MainActivity main) {
        Intent intent;
        do {
            // Each call takes one queued intent off the list. The loop needs a non-permission
            // intent to be queued after any permission requests.
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /**
     * Multiple image selection with no capture, title, file name hint or intent of its own.
     */
    private static WebChromeClient.FileChooserParams chooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Opens the page's file chooser, grants storage, and answers the TakePhotoDialog. */
    private TakePhotoDialog openChooser(MainActivity main, AtomicReference<Uri[]> chosen) {
        // The callback stores a null answer as an empty array, so a cancel (length 0) can be told
        // apart from no answer yet (null).
        ValueCallback<Uri[]> callback = value -> chosen.set(value == null ? new Uri[0] : value);
        // The permission is read before the chooser opens, because the chooser prompts only while
        // write storage is missing. A later call in the same test finds it granted and skips the
        // answer.
        boolean asks = app.checkSelfPermission(STORAGE[1]) != PackageManager.PERMISSION_GRANTED;
        shadowOf(main.getWebView()).getWebChromeClient().onShowFileChooser(main.getWebView(), callback, chooser());
        if (asks)
            answerPermissions(main, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (TakePhotoDialog) dialog;
    }

    @Test
    public void uploadFromTheGalleryHandsTheUrisToThePage() throws Exception {
        MainActivity main = startMain();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Gallery opens a picker. Returning one image URI must hand exactly that URI to the page.
        openChooser(main, chosen).findViewById(R.id.btnGallery).performClick();
        Intent picker = nextForResult(main);
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen.get()[0]);
    }

    @Test
    public void uploadFromTheCameraAsksItsPermissionThroughMainActivity() throws Exception {
        MainActivity main = startMain();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        TakePhotoDialog dialog = openChooser(main, chosen);
        dialog.findViewById(R.id.btnCamera).performClick();
        // The camera button asks for CAMERA through MainActivity. Once it is granted, an
        // image-capture intent follows. An OK result with no data hands the activity's
        // takePhotoURI to the page.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(main, true);
        Intent capture = nextForResult(main);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(main.takePhotoURI, chosen.get()[0]);
    }

    @Test
    public void cancelledFileHandsNullAndTheBackdropOpensNoneAc() throws Exception {
        MainActivity main = startMain();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        TakePhotoDialog dialog = openChooser(main, chosen);
        dialog.findViewById(R.id.btnFile).performClick();
        Intent files = nextForResult(main);
        // A cancelled file pick answers with null, which the callback turns into an empty array.
        shadowOf(main).receiveResult(files, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen.get().length);

        // A second chooser opens without a prompt, since storage is now granted. Tapping
        // llPhotoTake starts NoneAc for a result.
        openChooser(main, chosen).findViewById(R.id.llPhotoTake).performClick();
        assertEquals(NoneAc.class.getName(), nextForResult(main).getComponent().getClassName());
    }

    @Test
    public void deniedStorageStillAnswersThePagesFileInput() throws Exception {
        MainActivity main = startMain();
        AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
        // The reference starts as an empty array, so the null written when storage is denied is
        // visible afterwards.
        shadowOf(main.getWebView()).getWebChromeClient().onShowFileChooser(main.getWebView(), chosen::set, chooser());
        answerPermissions(main, false);
        assertNull(chosen.get());
    }

    @Test
    public void pageDownloadAsksStorageThenSavesTheFile() throws Exception {
        MainActivity main = startMain();
        String url = backend.getUrl() + "/files/photo.png";
        // The download listener asks for storage first, and nothing is written while the request
        // is open. A denial is followed by a new request, and granting that one saves all 158
        // bytes under Downloads.
        shadowOf(main.getWebView()).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"photo.png\"", "image/png", 158);
        File saved = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "photo.png");
        assertFalse(saved.exists());
        answerPermissions(main, false);
        answerPermissions(main, true);
        waitFor(() -> saved.length() == 158);
    }
}
