/*
 * Checks a configuration response for two kinds of update and offers them to the user. getInstance
 * keeps one controller per activity and listener pair. The request's answer reaches gotResponse,
 * which first hands it to the listener through WebRequest. If the response names a newer
 * android_release than the saved settings, the user is asked to confirm, and then
 * downloadAndInstall downloads the zip, unzips it and opens the extracted package in the
 * installer. checkLastPatchUpdate then compares the running app's version name with the latest and
 * forced versions in the same JSON, and shows a forced or an optional dialog that opens a store
 * link.
 */
package org.belriria.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.belriria.BelririaApplication;
import org.belriria.components.ConfirmDialog;
import org.belriria.library.R;
import org.belriria.pages.MainActivity;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.Convertor;
import org.belriria.utils.FileUtils;
import org.belriria.utils.MaterialDialogUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.belriria.utils.Utils;
import org.belriria.zip.Decompress;

public class UrlController extends WebRequest {

    /**
     * Volatile so that a thread reading it outside the lock never sees a controller whose
     * constructor has not finished, which the double-checked locking in getInstance relies on.
     */
    private static volatile UrlController Instance = null;
    /**
     * Kept so getInstance can tell whether a cached controller belongs to the current activity,
     * and passed to checkLastPatchUpdate.
     */
    private Activity activity;

    public static UrlController getInstance(Activity activity, ResponseListener webListener) {
        // The shared field is read once into a local, so the checks and the return all see the
        // same object.
        UrlController localInstance = Instance;
        // a new activity or listener (the activity was recreated) gets a new controller
        if (localInstance == null || localInstance.activity != activity || localInstance._webListener != webListener) {
            synchronized (UrlController.class) {
                // Read again under the lock, so two threads racing on the same activity and
                // listener build only one controller.
                localInstance = Instance;
                if (localInstance == null || localInstance.activity != activity || localInstance._webListener != webListener) {
                    Instance = localInstance = new UrlController(activity, webListener);
                }
            }
        }
        return localInstance;
    }

    public UrlController(Activity activity, ResponseListener webListener) {
        // Every controller sends its request to the configuration base URL held by AppsConstant.
        super(AppsConstant.getInstance()._URL_BASE_CONFIGURATION, activity, webListener);
        this.activity = activity;
    }

    /**
     * Held in a field so the confirm lambda can dismiss the dialog it belongs to.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void gotResponse(RequestSender requestSender, String out, String cookie) {
        super.gotResponse(requestSender, out, cookie);
        // No answer (offline): the listener above showed the error page; nothing to read.
        if (out == null)
            return;
        JSONObject jsonSettings = null;
        String url = null;
        JSONObject json = null;

        try {
            // A missing or malformed stored settings string gives null settings rather than an
            // error.
            jsonSettings = new JSONObject(SettingsManager.getInstance(getContext()).getString("settings"));
        } catch (JSONException e) {
            jsonSettings = null;
        }

        try {
            json = new JSONObject(out);
        } catch (JSONException e) {
            json = null;
        }

        String verRemote = Utils.getAttribute(json, NameStrings.android_release);
        String androidRelease = Utils.getAttribute(jsonSettings, NameStrings.android_release, "");

        boolean newPackAsked = false;
        // Only a remote release that encodes higher than the stored one prompts. For example,
        // remote "3.1" gives 3001000000 and stored "3.0.9" gives 3000009000, so the user is asked.
        if (null != verRemote && 0 < verRemote.length() && versionCode(verRemote) > versionCode(androidRelease)) {
            url = Utils.getAttribute(json, NameStrings.android_url);
            if (null != url && 0 < url.length()) {
                downloadAndInstallByAsk((Activity) getContext(), url);
                newPackAsked = true;
            }
        }
        // The sleep timeout from each response is saved, whether or not an update was offered.
        SettingsManager.getInstance(_Activity).saveString(NameStrings.sleepTimeOut, Utils.getAttribute(json, NameStrings.sleepTimeOut));

        // The whole response replaces the stored settings only after a prompt. The saved
        // android_release then equals the remote one, so the same release does not prompt again on
        // the next response.
        if (newPackAsked) {
            SettingsManager.getInstance(getContext()).saveString("settings", out);
        }
        // Runs on every non-null response, independently of the pack check above.
        checkLastPatchUpdate(activity, out);

    }

    private void downloadAndInstallByAsk(Activity activity, final String url) {

        // Saved before the user answers, and cleared in downloadAndInstall only once a download
        // returns a non-empty local path.
        SettingsManager.getInstance(activity).saveString("DOWNLOAD_NEW_APP_URL", url);
        final View.OnClickListener dialogAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndInstall(url);
            }
        };
        final String msg = _Activity.getResources().getString(R.string.new_pack_received);
        confirm(dialogAction,
                msg);
    }

    private void confirm(final View.OnClickListener dialogAction, final String msg) {
        if (null != _Activity) {
            // The dialog is built inside runOnUiThread, so it stays on the UI thread whichever
            // thread calls confirm.
            _Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmDialog = new ConfirmDialog(_Activity, msg,
                            _Activity.getResources().getString(R.string.app_name),
                            dialog -> {
                                confirmDialog.dismiss();
                                // The listener passed in ignores its View argument, so null is
                                // passed.
                                dialogAction.onClick(null);
                            });
                    // Not cancelable, so the confirm button is the only way to close it, and that
                    // button starts the download.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
            });
        }
    }

    public void downloadAndInstall(final String url) {
        RequestSenderZip requestSenderZip = new RequestSenderZip(url, "", _Activity,
                new RequestSender.RequestListener() {

                    @Override
                    public void gotResponse(RequestSender requestSender, String localZipPath, String cookie) {
                        // A null or empty local path, or no activity, ends the flow with the saved
                        // URL left in place.
                        if ((null != localZipPath && 0 < localZipPath.length()) && (null != _Activity)) {

                            SettingsManager.getInstance(getContext()).saveString("DOWNLOAD_NEW_APP_URL", "");

                            {
                                // Only the NewPack base folder is created here. The per-package
                                // subfolder under it is handed to Decompress.
                                String unzipDir = FileUtils.getExternalStoragePath() + "/NewPack/";
                                File unzipDirfs = new File(unzipDir);
                                if (!unzipDirfs.isDirectory())
                                    unzipDirfs.mkdirs();
                                unzipDir += _Activity.getPackageName() + "/";
                                Decompress unzipper = new Decompress(localZipPath, unzipDir, _Activity);
                                unzipper.unzip();
                                // The wait dialog is dismissed after extraction, so it covers both
                                // the download and the unzip.
                                requestSender.dismisWaitDialog();
                                {
                                    // No extracted file means there is nothing to install, but the
                                    // saved URL has already been cleared.
                                    if (unzipper._LastUnzipPath == null)
                                        return;
                                    File f = new File(unzipper._LastUnzipPath);
                                    // The path is recorded before the isFile check, so a path that
                                    // is not a regular file is saved as well.
                                    SettingsManager.getInstance(getContext()).saveString("LAST_PACK_PATH", unzipper._LastUnzipPath);
                                    if (!f.isFile())
                                        return;
                                    Uri path = Uri.fromFile(f);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        path = ConfigurationUtils.getFileURI(f, getContext());
                                    }

                                    Intent intent = new Intent(Intent.ACTION_VIEW, path);
                                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                    // This replaces the data set in the constructor and adds the
                                    // package-archive MIME type, so the package installer handles
                                    // the intent.
                                    intent.setDataAndType(path, "application/vnd.android.package-archive");
                                    // setFlags overwrites any earlier flags, so the read grant is
                                    // added after it with addFlags.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Lets the installer read the content URI from this app.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    _Activity.startActivity(intent);
                                    // The current activity closes once the installer is launched.
                                    _Activity.finish();
                                }
                            }

                        }
                    }
                });
        // The wait dialog is shown before the download starts, and the callback dismisses it after
        // unzipping.
        requestSenderZip.showWaitDialog();
        requestSenderZip.start();
    }


    /**
     * A version name as one number that orders versions: up to four dot-separated parts of up to
     * three digits, the first weighing most; a part's suffix ("-beta"), a missing or an empty part
     * count as 0.
     */
    static long versionCode(String name) {
        // For example, "2.10.3-beta" splits into 2, 10 and "3-beta". The suffix is stripped to 3,
        // and the loop builds 2, 2010, 2010003 and then 2010003000, the missing fourth part
        // counting as 0.
        String[] parts = name.split("\\.");
        long code = 0;
        for (int i = 0; i < 4; i++)
            code = code * 1000 + (i < parts.length ? Convertor.toInt32(parts[i].replaceAll("\\D.*", ""), 0) : 0);
        return code;
    }

    public void checkLastPatchUpdate(final Activity act, String out) {
        try {
            // getString and getBoolean throw on a missing or mistyped key, so a response lacking
            // any one of these keys ends the check in the catch below without showing anything.
            JSONObject jsonObject = new JSONObject(out);
            String link = jsonObject.getString("last_android_version_link");
            String businessLink = jsonObject.getString("enterprise_last_android_version_link");

            // The running app's version name, encoded the same way as the versions in the
            // response.
            long version = versionCode(ConfigurationUtils.getVersionName(act));
            String lastVersion = jsonObject.getString("last_android_version_name");
            String lastForceVersion = jsonObject.getString("android_app_last_force_version");
            // Business
            String businessVersion = jsonObject.getString("enterprise_last_android_version_name");
            String businessLastForceVersion = jsonObject.getString("enterprise_android_app_last_force_version");

            long lastVersionCode = versionCode(lastVersion);
            long afterForceUpdate = versionCode(lastForceVersion);
            long enterpriseVersion = versionCode(businessVersion);
            long businessForceUpdate = versionCode(businessLastForceVersion);

            // Non-business builds compare against the regular latest version, and business builds
            // compare against the enterprise one. Each branch opens its own link.
            if (!BelririaApplication._isBusinessVersion && version < lastVersionCode) {

                // Re-run the check once the storage permission request returns
                MainActivity.getInstance()._ExtraActivityResult = (requestCode, permissions, grantResults) -> {
                    // The handler clears itself before re-running, so one permission result causes
                    // at most one re-run.
                    MainActivity.getInstance()._ExtraActivityResult = null;
                    checkLastPatchUpdate(act, out);
                };
                // Without the permission the handler stays installed and the check waits for the
                // permission result.
                if (!ConfigurationUtils.isStoragePermissionGranted(act)) {
                    return;
                }
                // With the permission already granted, the handler is removed so later permission
                // results do not repeat the check.
                MainActivity.getInstance()._ExtraActivityResult = null;
                // The update is forced when the flag is set or the app is below the force version.
                // For example, force "2.2" (2002000000) against installed "2.1.5" (2001005000)
                // forces it even with the flag false.
                if (jsonObject.getBoolean("last_android_version_force_update")
                        || version < afterForceUpdate) {
                    // The forced dialog has a single action that opens the store link.
                    MaterialDialogUtils.showBasicMessageDialogWithSingleAction(
                            act,
                            act.getString(R.string.new_update),
                            act.getString(R.string.new_update_txt),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                }
                            }, R.mipmap.icon, false
                    );
                } else {
                    // The optional dialog's OK opens the link, and Cancel only dismisses it.
                    MaterialDialogUtils.showBasicMessageDialog(
                            act,
                            act.getString(R.string.new_update),
                            act.getString(R.string.new_update_txt),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            },
                            act.getString(R.string.ok),
                            act.getString(R.string.cancel),
                            R.mipmap.icon,
                            true
                    );

                }
            } else if (BelririaApplication._isBusinessVersion
                    && version < enterpriseVersion) {
                // Same permission hand-off as the regular branch, using the enterprise keys, link
                // and icon.
                MainActivity.getInstance()._ExtraActivityResult = (requestCode, permissions, grantResults) -> {
                    MainActivity.getInstance()._ExtraActivityResult = null;
                    checkLastPatchUpdate(act, out);
                };
                if (!ConfigurationUtils.isStoragePermissionGranted(act)) {
                    return;
                }
                MainActivity.getInstance()._ExtraActivityResult = null;
                // Forced under the same rule as the regular branch, using the enterprise flag and
                // force version.
                if (jsonObject.getBoolean("enterprise_last_android_version_force_update")
                        || version < businessForceUpdate) {
                    MaterialDialogUtils.showBasicMessageDialogWithSingleAction(
                            act,
                            act.getString(R.string.new_update),
                            act.getString(R.string.new_update_txt),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(businessLink)));
                                }
                            }, R.mipmap.icon_enterprise, false
                    );
                } else {
                    MaterialDialogUtils.showBasicMessageDialog(
                            act,
                            act.getString(R.string.new_update),
                            act.getString(R.string.new_update_txt),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(businessLink)));
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            },
                            act.getString(R.string.ok),
                            act.getString(R.string.cancel),
                            R.mipmap.icon_enterprise,
                            true
                    );


                }
            }
        } catch (JSONException e) {
        }
    }
}
