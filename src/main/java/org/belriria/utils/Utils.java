/*
 * Android helpers for toasts, JSON attribute reads, connectivity and task checks, and
 * notifications. On Android O and later, createNotificationSimpleChannel must register the channel
 * that initNotification builds on before any post can appear. showNotification then picks the tap
 * intent, wraps it in a PendingIntent, builds the notification and posts it under (setting, id),
 * the same pair its cancel branch removes. Ids for calls that pass none come from the shared
 * _NotifyIds vector.
 */
package org.belriria.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.belriria.library.R;
import org.belriria.utils.graphics.GraphicUtils;

public class Utils {
    /**
     * Only its size is used: each showNotification call with id <= 0 appends an element and takes
     * the new size as its id, giving 1, 2, 3 for the life of the process.
     */
    private static Vector<Integer> _NotifyIds = new Vector<Integer>();

    /**
     * Callable from a background thread, since building and showing the toast run inside
     * runOnUiThread; the inflated layout must contain lblMessage.
     */
    public static void showMessage(final String str, final Activity activity) {
        activity.runOnUiThread(() -> {
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_LONG);

            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_message, null);
            toast.setView(layout);
            TextView message = layout.findViewById(R.id.lblMessage);

            message.setText(str);
            message.setTypeface(ConfigurationUtils.getLabelFont(activity));

            toast.show();
        });
    }

    public static String getAttribute(JSONObject obj, String key) {
        return getAttribute(obj, key, "");
    }

    /**
     * A null obj or a missing key gives defaultValue; org.json's getString also turns non-string
     * values such as numbers into their text.
     */
    public static String getAttribute(JSONObject obj, String key,
                                      String defaultValue) {
        try {
            return obj != null ? obj.getString(key) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Missing or uncoercible values give false here and 0 in getAttributeInt, indistinguishable
     * from real values; obj must not be null here, unlike getAttribute.
     */
    public static boolean getAttributeBool(JSONObject obj, String key) {
        return obj.optBoolean(key);
    }

    public static int getAttributeInt(JSONObject obj, String key) {
        return obj.optInt(key);
    }

    /**
     * Compares the top activity's package of the first running task with this context's own
     * package, ignoring case; recent Android versions return only the caller's own tasks from
     * getRunningTasks.
     */
    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        return procInfos != null
                && procInfos.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
    }

    public static void showNotification(String message, String url, int id,
                                        String title, String caption, String needRefresh, Context context,
                                        Activity activity, String text, boolean isTTS, Bitmap logo,
                                        String setting, String pageUrl, boolean isCancel) {
        showNotification(message, url, id, title, caption, needRefresh, context, activity, text, isTTS,
                logo, setting, pageUrl, isCancel, false);
    }

    public static void showNotification(String message, String url, int id,
                                        String title, String caption, String needRefresh, Context context,
                                        Activity activity, String text, boolean isTTS, Bitmap logo,
                                        String setting, String pageUrl,
                                        boolean isCancel, boolean openNotifFromRunningApp) {
        // A positive id is used as given, so it replaces any shown notification with the same tag
        // and id.
        if (id <= 0) {
            _NotifyIds.addElement(0);
            id = _NotifyIds.size();
        }
        Notification noti;
        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns before any intent or notification is built, so only id, setting and context
        // matter when cancelling.
        if (isCancel) {
            mNM.cancel(setting,
                    id);

            return;
        }

        Context applContext = context.getApplicationContext();

        if (logo != null)
            logo = GraphicUtils.getCroppedBitmap(logo);

        Intent i;
        // A non-empty url is opened with ACTION_VIEW. Otherwise the app's launch intent is used.
        // message is added as the notificationMessage extra only when there is no logo,
        // needRefresh is not "1", and title or caption is null.
        if (url != null && url.length() > 0) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
        } else if (logo != null
                || (needRefresh != null && needRefresh.equals("1"))) {
            i = applContext.getPackageManager()
                    .getLaunchIntentForPackage(applContext.getPackageName());
        } else {

            if (title != null && caption != null) {
                i = applContext.getPackageManager()
                        .getLaunchIntentForPackage(
                                applContext.getPackageName());
            } else {
                i = applContext.getPackageManager()
                        .getLaunchIntentForPackage(
                                applContext.getPackageName());
                i.putExtra("notificationMessage", message);
            }
        }

        // Carries pageUrl when present and the openNotifFromRunningApp flag under the extra
        // "bundle"; with the flag set the same bundle also goes to IntermediateBundle.
        Bundle bundle = new Bundle();
        if (pageUrl != null && pageUrl.length() > 0)
            bundle.putCharSequence("pageUrl", pageUrl);

        bundle.putBoolean("openNotifFromRunningApp", openNotifFromRunningApp);

        i.putExtra("bundle", bundle);
        if (openNotifFromRunningApp)
            IntermediateBundle.getInstance().setIntermediateBundle(bundle);

        // The launch intents already are MAIN/LAUNCHER; a URL's intent stays a VIEW.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = null;
        // On Android 12 (S) and later a PendingIntent must declare its mutability, hence
        // FLAG_IMMUTABLE; older versions use FLAG_UPDATE_CURRENT, which refreshes the extras of a
        // matching existing PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context,
                    ConfigurationUtils.getUniqueId(context), i,
                    PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            contentIntent = PendingIntent.getActivity(context,
                    ConfigurationUtils.getUniqueId(context), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // TTS notifications get no tap action on the initNotification path.
        if (isTTS)
            contentIntent = null;

        // When Build.MODEL contains the checked name, a minimal notification is posted without a
        // channel id, sound, colour or style, and contentIntent is not used.
        if (Build.MODEL.toLowerCase().contains("huawei")) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(message)
                    .setContentText(text)
                    .setContentIntent(PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setSmallIcon(R.drawable.ic_launcher_96)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis());

            mNM.notify(setting, id, builder.build());
        } else {

            noti = initNotification(contentIntent, text, message,
                    context, logo);

            // Adds system-default lights and vibration, plus removal on tap, to the built
            // notification before posting.
            noti.defaults |= Notification.DEFAULT_LIGHTS;

            noti.defaults |= 8;

            noti.flags |= Notification.FLAG_AUTO_CANCEL;

            noti.defaults |= Notification.DEFAULT_VIBRATE;

            mNM.notify(setting, id, noti);
        }
    }

    /**
     * ticker becomes the body and message the title. The title and collapsed text have newlines
     * replaced by spaces, while BigTextStyle shows ticker in full when expanded. On Android O and
     * later the channel's sound and importance apply, so the sound and priority set here matter
     * only on older versions. The two returns differ only in the large icon and setOnlyAlertOnce.
     */
    private static Notification initNotification(
            PendingIntent contentIntent, CharSequence ticker,
            CharSequence message, Context context, Bitmap logo) {

        NotificationCompat.Builder notification;
        notification = new NotificationCompat.Builder(context, NameStrings.NOTIFICATIONS_CHANNEL);
        notification.setAutoCancel(true);
        notification.setShowWhen(true);

        notification.setVibrate(new long[0]);

        notification.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(ticker));

        // Addresses the raw notif resource by its id, the same sound URI the channel uses.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notif);
        if (alarmSound == null) {

            alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        if (logo != null)
            return notification
                    .setContentTitle(
                            message.toString().replace("\n", " "))
                    .setContentText(ticker.toString().replace("\n", " "))
                    .setSmallIcon(R.drawable.ic_belriria)
                    .setColor(context.getResources().getColor(R.color.belriria_red))
                    .setSound(alarmSound)
                    .setLargeIcon(logo)
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOnlyAlertOnce(true)
                    .build();
        else
            return notification
                    .setContentTitle(
                            message.toString().replace("\n", " "))
                    .setContentText(ticker.toString().replace("\n", " "))
                    .setSmallIcon(R.drawable.ic_belriria)
                    .setColor(context.getResources().getColor(R.color.belriria_red))
                    .setSound(alarmSound)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(contentIntent).build();

    }

    public static void l(String subject) {

    }

    /**
     * A null active network counts as offline; isConnected does not prove internet access.
     */
    public static boolean isOnline(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Does nothing below Android O. The channel's name is its id. Creating an existing channel
     * again updates only its name and description, so changes to importance, lights or sound here
     * do not reach devices where the channel already exists.
     */
    public static void createNotificationSimpleChannel(Context applContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = "";
            CharSequence name = NameStrings.NOTIFICATIONS_CHANNEL;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NameStrings.NOTIFICATIONS_CHANNEL, name, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setLightColor(Color.CYAN);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            Uri uri = Uri.parse("android.resource://" + applContext.getPackageName() + "/" + R.raw.notif);
            notificationChannel.setSound(uri, audioAttributes);

            NotificationManager notificationManager = applContext.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

}
