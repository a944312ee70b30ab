/*
 * Exposes native Android features to the page loaded in MainActivity's WebView; every
 * @JavascriptInterface method can be called from page script. Most calls hand straight off to
 * SettingsManager, FileUtils, ConfigurationUtils or an intent. The stateful parts are the contacts
 * flow, which ends by calling back into the page through evaluateJavascript, and notifications,
 * which share a CHAT_ID counter persisted through SettingsManager. All state lives in the activity
 * passed to the constructor or in SettingsManager.
 */
package org.belriria.jsc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONObject;
import org.belriria.components.ContactsDialog;
import org.belriria.library.R;
import org.belriria.pages.MainActivity;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.Convertor;
import org.belriria.utils.FileUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.belriria.utils.Utils;

public class NativeAppJavascriptInterface {
    private MainActivity mContext;

    public NativeAppJavascriptInterface(MainActivity activity) {
        this.mContext = activity;
    }

    @JavascriptInterface
    public void showPhoneContactList() {
        // The permission-result handler is registered on the activity before the check, so a
        // READ_CONTACTS grant that arrives later still opens the dialog. A denied or empty result
        // does nothing.
        mContext._ExtraActivityResult = (requestCode, permissions, grantResults) -> {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            }
        };
        if (ConfigurationUtils.isPermissionGranted(mContext, Manifest.permission.READ_CONTACTS)) {
            // the page calls on the bridge's thread; the dialog lives on the UI thread
            mContext.runOnUiThread(this::showContacts);
        }
    }

    private void showContacts() {
        // Clears the handler set by showPhoneContactList, whichever path reached here, so it is
        // not left pending once the dialog opens.
        mContext._ExtraActivityResult = null;

        float textSize = ConfigurationUtils.START_SIZE * ConfigurationUtils.getTextSizeDifferent(mContext);

        // The callback receives the dialog itself. Elements 0 and 1 of _selectedItem are passed,
        // in that order, as the two arguments of the page's phoneContactSelected.
        ContactsDialog contactsDialog = new ContactsDialog(mContext, textSize, ConfigurationUtils.getLabelFont(mContext), result -> {
            ContactsDialog dialog = (ContactsDialog) result;
            // contact values are quoted as JS string literals
            mContext.runOnUiThread(() -> mContext.getWebView().evaluateJavascript("angular.element(document.body).injector().get('services').phoneContactSelected(" + JSONObject.quote(dialog._selectedItem[0]) + ", " + JSONObject.quote(dialog._selectedItem[1]) + ")", null));
        });
        contactsDialog.show();
    }

    @JavascriptInterface
    public void setStatusBarColor(String color) {
        int clrBG = Convertor.getColor(color);
        mContext.setStatusBarColor(clrBG);
    }

    @JavascriptInterface
    public void logout() {
        // logout and login toggle one setting: disableNotif holds "1" after logout and the empty
        // string after login.
        SettingsManager.getInstance(mContext).saveString(NameStrings.disableNotif, "1");
    }

    @JavascriptInterface
    public void login() {
        SettingsManager.getInstance(mContext).saveString(NameStrings.disableNotif, "");
    }

    @JavascriptInterface
    public String getRegId() {
        // Returns the value IntroActivity writes under TOKEN once a Firebase instance token
        // arrives.
        return SettingsManager.getInstance(mContext).getString("TOKEN");
    }

    @JavascriptInterface
    public boolean slowCss() {
        return true;
    }

    @JavascriptInterface
    public void setProfile(String uid, String workspace) {
        SettingsManager.getInstance(mContext).saveString("USER_ID", uid);
        SettingsManager.getInstance(mContext).saveString("WORK_SPACE", workspace);
    }

    @JavascriptInterface
    public void shareFile(String url, String useragent, String contendisposition, String mimetype) {
        FileUtils.startDownloadAndShare(MainActivity.getInstance(), url, useragent, contendisposition, mimetype);
    }

    @JavascriptInterface
    public void downloadImage(String url, String useragent, String contendisposition, String mimetype) {
        FileUtils.startDownload(MainActivity.getInstance(), url, useragent, contendisposition, mimetype);
    }

    @JavascriptInterface
    public void openPhoto(String url, String useragent, String contendisposition, String mimetype) {
        FileUtils.openPhoto(MainActivity.getInstance(), url, useragent, contendisposition, mimetype);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(i);
    }

    @JavascriptInterface
    public String getAppVersion() {
        return ConfigurationUtils.getVersionName(mContext);
    }

    @JavascriptInterface
    public void showNativeNotification(String sender, final String text, final String imageUrl) {
        showNativeNotification(sender, text, imageUrl, "");
    }

    @JavascriptInterface
    public void showNativeNotification(String sender, String text, final String imageUrl, final String sound) {
        // When Utils.isAppRunning reports false, nothing is shown, saved or played, so the CHAT_ID
        // counter does not advance.
        boolean isAppRunning = Utils.isAppRunning(mContext, mContext.getPackageName());
        if (!isAppRunning)
            return;

        Bitmap bmp = null;
        // Picasso's get() loads synchronously, which is workable because bridge calls run off the
        // UI thread. URLs of 10 characters or fewer are skipped, and a failed load leaves bmp
        // null, so the notification goes out without an image.
        if (imageUrl != null && imageUrl.length() > 10) {
            try {
                bmp = Picasso.with(mContext)
                        .load(imageUrl)
                        .get();
            } catch (IOException e) {
            }
        }
        if (text != null)
            text = text.replace("\n", " ");

        // The counter is read, incremented and written back before it is used, so successive
        // notifications get distinct ids: a stored "5" gives id 6 and leaves "6" saved.
        int chat_id = Convertor.toInt32(SettingsManager.getInstance(mContext).getString("CHAT_ID"), 1);
        chat_id++;

        SettingsManager.getInstance(mContext).saveString("CHAT_ID", String.valueOf(chat_id));
        Utils.showNotification(sender, "", chat_id, "", "", "", mContext, mContext, text, false, bmp, "x", sound, false, true);
        MediaPlayer player = MediaPlayer.create(mContext, R.raw.notif);
        // Each call creates a new MediaPlayer, so it is released as soon as playback ends.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    @JavascriptInterface
    public boolean checkVideoMicPermissions() {
        return ConfigurationUtils.isPermissionsGranted(mContext, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, AppsConstant._REQUEST_VIDEO_CALL_PERMISSION);
    }
}
