/*
 * Handles the web page's file links. A download either saves the file into the shared Download
 * folder or shares it, and a photo link opens the full-screen viewer instead. startDownload first
 * checks the storage permission through ConfigurationUtils, which also asks for it. In
 * MainActivity it leaves a one-time _ExtraActivityResult callback that repeats the same call once
 * the user grants it. The download runs on a RequestSenderZip thread, whose listener closes the
 * wait dialog and reports the outcome.
 */
package org.belriria.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.URLUtil;

import org.belriria.library.R;
import org.belriria.pages.FullScreenImageView;
import org.belriria.pages.MainActivity;
import org.belriria.web.RequestSenderZip;

public class FileUtils {

    public static void startDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        startDownload(activity, url, userAgent, contentDisposition, mimeType, false);
    }

    public static void startDownloadAndShare(Activity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        startDownload(activity, url, userAgent, contentDisposition, mimeType, true);
    }

    /**
     * Asks for the permission to write to storage first (in MainActivity this runs again once it is granted), then
     * saves the file to Downloads and, with share, offers it to other apps.
     */
    public static void startDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, boolean share) {
        if (!ConfigurationUtils.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A false answer means the request is already on screen; other activities just return,
            // and the user must start the download again.
            if (activity instanceof MainActivity)
                ((MainActivity) activity)._ExtraActivityResult = (requestCode, permissions, grantResults) -> {
                    ((MainActivity) activity)._ExtraActivityResult = null;
                    // The callback clears itself first so one result is handled once; only the
                    // first grant result is checked because one permission was asked for.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        startDownload(activity, url, userAgent, contentDisposition, mimeType, share);
                };
            return;
        }
        RequestSenderZip sender = new RequestSenderZip(url, "", activity, (requestSender, path, cookie) -> {
            requestSender.dismisWaitDialog();
            // RequestSender reports null when the request threw, so a null path means nothing was
            // saved.
            if (path == null) {
                Utils.showMessage(activity.getString(R.string.internet_error_msg), activity);
            } else if (share) {
                IntentUtils.shareFile(activity, activity.getString(R.string.share), "", path);
            } else {
                Utils.showMessage(activity.getString(R.string.download_done), activity);
            }
        });
        // Setting fileName replaces RequestSenderZip's own guess from the answer's headers, so the
        // name comes from the page's disposition and MIME type.
        sender.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        sender.showWaitDialog();
        sender.start();
    }

    public static void openPhoto(Activity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        // Passes the link and its headers as extras for FullScreenImageView.
        activity.startActivity(new Intent(activity, FullScreenImageView.class)
                .putExtra("image", url)
                .putExtra("userAgent", userAgent)
                .putExtra("contentDisposition", contentDisposition)
                .putExtra("mimeType", mimeType));
    }

    /**
     * The root of the shared storage; RequestSenderZip adds the Download folder to it.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
