/*
 * Builds and fires Android intents that hand work to other apps: sharing, opening URLs, images,
 * files and APKs, dialing, picking images or files, and taking camera photos. File paths go out as
 * content URIs from ConfigurationUtils.getFileURI, paired with read or write grant flags where the
 * other app must touch the file. Picker and camera methods use startActivityForResult with the
 * caller's request code, so results arrive in that Activity's or Fragment's onActivityResult.
 * showNotification picks the tap target and delegates the styled notification to initNotification.
 */
package org.belriria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * All members are static and the class keeps no state, so methods can be called in any order.
 */
public class IntentUtils {

    /**
     * Wrapping the intent in createChooser shows the app picker each time instead of a remembered
     * default handler.
     */
    public static void share(Activity context,String chooserTitle, String title, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sharingIntent, chooserTitle));
    }

    /**
     * The mailto URI restricts ACTION_SENDTO to email apps; the address is also placed in
     * EXTRA_EMAIL so apps that read recipients from the extra see it too.
     */
    public static void shareEmail(Activity context,String chooserTitle,String title, String text, String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void shareFile(Activity context,String chooserTitle,String title,String filePath)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_EMAIL, new String[]{"\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc"});
        share.putExtra(Intent.EXTRA_SUBJECT, chooserTitle);
        // Above Android 6.0 (API 24 and later) the file goes out as a content URI from getFileURI;
        // on 6.0 and earlier a raw file URI is used.
        share.putExtra(Intent.EXTRA_STREAM, (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M ? ConfigurationUtils.getFileURI(new File(filePath), context) : Uri.fromFile(new File(filePath))));
        context.startActivity(Intent.createChooser(share, chooserTitle));
    }
    public static void startUrl(String url, Context context)
    {
        if(!url.contains("http://") && !url.contains("https://"))
            url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url.trim()));
        context.startActivity(intent);
    }


    public static void showImage(String imageAddress,Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // a content URI with a read grant: another app may not be handed a file URI
        intent.setDataAndType(ConfigurationUtils.getFileURI(new File(imageAddress), context), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    /**
     * Starts the app's launch activity and then kills this process, so the new activity comes up
     * in a fresh process; System.exit runs only if killProcess returns.
     */
    public static void restartApp(Activity context) {
        if (context == null)
            return;
        final Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than placing the
     * call.
     */
    public static void callNumberApp(String telNo, Activity context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("tel:" + telNo));
        context.startActivity(i);
    }

    /**
     * Checks only whether the manifest requests the permission, not whether it was granted at
     * runtime; matching is exact string equality, e.g. "android.permission.CAMERA". A null context
     * returns true, while a lookup failure or an empty request list returns false.
     */
    public static boolean hasPermission(Context context,
                                        String permissionCode) {
        if (context == null)
            return true;
        try {

            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (final String p : packageInfo.requestedPermissions) {
                    if (p.equals(permissionCode))
                        return true;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any view attached to the window supplies a usable token; a null view makes this a no-op.
     */
    public static void hideKeyboard(View view,Activity context) {
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The picked image's URI comes back in the result intent's data under the given request code.
     */
    public static void chooseGalleryImage(Activity context,int code) {
        Intent intent = new Intent(
                Intent.ACTION_PICK);
        intent.setType("image/*");
        context.startActivityForResult(intent, code);
    }
    /**
     * Started from the fragment, so the result goes to the fragment's onActivityResult rather than
     * only its activity's.
     */
    public static void chooseGalleryImageFromFragment(Fragment context,int code) {
        Intent intent = new Intent(
                Intent.ACTION_PICK);
        intent.setType("image/*");
        context.startActivityForResult(intent, code);
    }


    /**
     * The target is Pic plus the current millisecond time plus ".jpg" in the public Pictures
     * folder, e.g. Pic123456.jpg. The returned file URI names the same file the camera writes
     * through the content URI, so the caller can read the photo after a successful result.
     */
    public static Uri openCameraIntentFromFragment(Fragment context,int code) {
        Intent intent;

        Uri fileUri;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pic" + Calendar.getInstance().getTimeInMillis() + ".jpg" );
        // the camera app writes through a content URI; the file URI stays with the caller
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ConfigurationUtils.getFileURI(file, context.requireContext()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fileUri = Uri.fromFile(file);
        context.startActivityForResult(intent, code);
        return fileUri;
    }

    /**
     * Unlike the other camera methods, this returns the content URI itself, the same one handed to
     * the camera.
     */
    public static  Uri openCameraIntent(Activity context,int code) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );
        final Uri uri = getImageContentUri(context);
        intent.putExtra("_data", uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri );
        context.startActivityForResult(intent, code);
        return uri;
    }

    /**
     * The file is created in the app cache first. On IOException it falls back to a "belriria"
     * folder on external storage. mkdir creates only that last folder.
     */
    public static  Uri getImageContentUri(Activity context) {

        File image;
        File storageDir = context.getCacheDir();
        try {
            // createTempFile creates an empty file with a random middle part, e.g.
            // belriria_12345.jpg, which the camera then overwrites.
            image = File.createTempFile("belriria_", ".jpg", storageDir);
            return ConfigurationUtils.getFileURI(image,context);
        } catch (final IOException e) {

            final File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/belriria");
            if (!dir.exists())
                dir.mkdir();
            // This fallback file is only named, not created; it comes into being when the camera
            // writes to it.
            image = new File(dir,"tmp_" + System.currentTimeMillis() + ".jpg");
            return ConfigurationUtils.getFileURI(image, context);
        }
    }

    /**
     * Activity counterpart of openCameraIntentFromFragment: same file naming, content URI with
     * write grant for the camera, file URI returned to the caller.
     */
    public static Uri openCameraIntent2(Activity context,int code) {
        Intent intent;

        Uri fileUri;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pic" + Calendar.getInstance().getTimeInMillis() + ".jpg" );
        // the camera app writes through a content URI; the file URI stays with the caller
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ConfigurationUtils.getFileURI(file, context));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fileUri = Uri.fromFile(file);
        context.startActivityForResult(intent, code);
        return fileUri;
    }

    public static void getFileIntentFromFragment(Fragment context,int code)
    {
        Intent loadFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        loadFileIntent.setType("*/*");
        context.startActivityForResult(loadFileIntent, code);
    }

    /**
     * Activity counterpart of getFileIntentFromFragment, with the result delivered to the
     * activity.
     */
    public static void getFileIntent(Activity context,int code)
    {
        Intent loadFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        loadFileIntent.setType("*/*");
        context.startActivityForResult(loadFileIntent, code);
    }

    /**
     * ACTION_DIAL fills in the dialer without calling, so no call permission is needed.
     */
    public static void callPhone(Context context,String phone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        context.startActivity(callIntent);
    }

    /**
     * The tap target is chosen in this order: the url if it is non-empty, otherwise the app's
     * launch intent. Only the last launch branch carries message as the "notificationMessage"
     * extra. text is shown as the body.
     */
    public static void showNotification(String message, String url, int id, String title, String caption, String needRefresh, Context context, Activity launcher, String text, boolean forceDesktopNotif, Bitmap bitmap) {

        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int icon = org.belriria.library.R.mipmap.icon;
        Intent notificationIntent = null;
        Context applContext = context.getApplicationContext();
        if (url != null && url.length() > 0) {
            notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(url));
        } else {
            if (bitmap != null || (needRefresh != null && needRefresh.equals("1"))) {
                notificationIntent = applContext.getPackageManager().getLaunchIntentForPackage(applContext.getPackageName());
            } else if (title != null && caption != null) {
                notificationIntent = applContext.getPackageManager().getLaunchIntentForPackage(applContext.getPackageName());
            } else {
                notificationIntent = applContext.getPackageManager().getLaunchIntentForPackage(applContext.getPackageName());
                notificationIntent.putExtra("notificationMessage", message);
            }
        }

        // Each notification id has its own PendingIntent, updated with the latest extras;
        // Android 12 and later require the mutability flag.
        PendingIntent intent = PendingIntent.getActivity(context, id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // With forceDesktopNotif the notification is posted with no tap action at all.
        if (forceDesktopNotif)
            intent = null;

        // Without a launcher activity the width stays at 100, so on API 15 and below the rich path
        // is reachable only when a launcher reports a width over 330.
        int phoneWidth = 100;

        if (launcher != null)
            phoneWidth = launcher.getWindowManager().getDefaultDisplay()
                    .getWidth();

        // The rich path needs API above 11, plus either API above 15 or width over 330, and a
        // model name not containing "huawei". For example API 16 on a non-Huawei model goes rich,
        // while any Huawei model gets the compat notification.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB
                && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || phoneWidth > 330) && android.os.Build.MODEL.toLowerCase().indexOf("huawei") < 0) {
            // initNotification receives text as its message and message as its title, so message
            // becomes the headline here.
            final Notification notification = initNotification(intent, text, message, context, bitmap);
            // Defaults and flags are ORed in, so flags set by the builder, such as auto-cancel,
            // are kept.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= 8;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= 0x8000010;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Posting again with the same id replaces the earlier notification.
            mNotificationManager.notify(id, notification);
        } else {

            // The fallback wraps the same intent as a broadcast with request code 0, so all
            // fallback notifications share one PendingIntent that FLAG_UPDATE_CURRENT refreshes
            // with the latest extras.
            final PendingIntent contentIntent2 = PendingIntent.getBroadcast(
                    context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Here too message is the title and text the body; auto-cancel removes it after a tap.
            final Notification firstNotif = new NotificationCompat.Builder(
                    context).setAutoCancel(true).setContentTitle(message)
                    .setContentText(text).setContentIntent(forceDesktopNotif ? null : contentIntent2)
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis()).build();
            mNotificationManager.notify(id, firstNotif);
        }
    }


    /**
     * Sets the default notification sound, replaces line breaks in title and message with spaces,
     * and uses setOnlyAlertOnce so an update to the same id does not sound again. A custom
     * expanded layout is then attached.
     */
    @SuppressLint("NewApi")
    private static Notification initNotification(PendingIntent contentIntent,
                                                 CharSequence msg, CharSequence title, Context context,
                                                 Bitmap bitmap) {
        final Notification recentNotification;
        final Notification.Builder notifBuilder = new Notification.Builder(
                context);
        notifBuilder.setAutoCancel(true);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The two branches differ only in the large icon, which is set only when a bitmap is
        // given.
        if (bitmap != null)
            recentNotification = notifBuilder
                    .setContentTitle(title.toString().replace("\n"," "))
                    .setContentText(msg.toString().replace("\n"," ")).setSmallIcon(org.belriria.library.R.mipmap.icon)
                    .setSound(alarmSound)
                    .setLargeIcon(bitmap).setContentIntent(contentIntent).setOnlyAlertOnce(true).build();
        else
            recentNotification = notifBuilder
                    .setContentTitle(title.toString().replace("\n"," "))
                    .setContentText(msg.toString().replace("\n"," ")).setSmallIcon(org.belriria.library.R.mipmap.icon)
                    .setSound(alarmSound)
                    .setContentIntent(contentIntent).setOnlyAlertOnce(true).build();

        final RemoteViews contentView = new RemoteViews(context.getPackageName(),
                org.belriria.library.R.layout.notify_msg);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            if (bitmap != null) {
                contentView.setImageViewBitmap(org.belriria.library.R.id.ivNotifyMessage, bitmap);
            }

            // Title and message sit on separate lines, and only the title is flattened, so title
            // "A\nB" with msg "C" shows "A B\nC".
            contentView.setTextViewText(org.belriria.library.R.id.tvNotifyTitle,
                    title.toString().replace("\n", " ")
                            + "\n" + msg);
            // bigContentView replaces the expanded layout; on devices below API 16 the plain
            // builder layout is all that shows.
            recentNotification.bigContentView = contentView;
        }
        return recentNotification;
    }


    /**
     * Returns false without starting anything when the package has no launchable activity, e.g. it
     * is not installed.
     */
    public static boolean startApp(Activity context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null)
            return false;
        context.startActivity(launchIntent);
        return true;

    }

    /**
     * Returns false when the path is not an existing regular file, and no installer is started.
     * NEW_TASK lets the installer run as its own task.
     */
    public static boolean installApk(String filename, Activity context) {
        final File file = new File(filename);
        if (file.isFile()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // the installer reads the package through a content URI, not a file URI
            intent.setDataAndType(ConfigurationUtils.getFileURI(file, context),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openFile(Context context, String path) {
        Intent myIntent = new Intent();
        File f = new File(path);

        // The same content URI is used for both the typed attempt and the fallback.
        Uri photoURI = ConfigurationUtils.getFileURI(f, context);

        try {

            ContentResolver cR = context.getContentResolver();
            String mime = cR.getType(photoURI);

            myIntent.setAction(android.content.Intent.ACTION_VIEW);

            myIntent.setDataAndType(photoURI, mime);

            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(myIntent);

        } catch (Exception e) {
            // Reached when getType or the first start throws, e.g. when no app handles the type.
            // The reused intent keeps its read grant, while a failure on this second start
            // propagates to the caller.
            myIntent.setDataAndType(photoURI, "*/*");
            context.startActivity(myIntent);
        }
    }
}
