/*
 * Turns incoming push data into chat notifications. onMessageReceived drops everything while the
 * disable setting has a value, and hands the first data value to showMessage, which parses it as
 * JSON and dispatches by type. Message types go to chatMessage, either at once or later through a
 * per-dialog Timer in the static _timers map. Seen types go to seen, which cancels that timer and
 * the notifications listed under the dialog key. chatMessage records each notification id under
 * the message id and appends it under the dialog key, which is the link seen relies on.
 */
package org.belriria.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.Convertor;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;
import org.belriria.utils.StringUtils;
import org.belriria.utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * One Timer per dialog key, created by the first delayed message and cancelled and removed by
	 * seen.
	 */
	private static volatile HashMap<String, Timer> _timers = new HashMap<String, Timer>();

	@Override
	public void onMessageReceived(RemoteMessage message) {
		String config = SettingsManager.getInstance(getBaseContext()).getString(NameStrings.disableNotif);
		if (config != null && config.length() > 0) {
			return;
		}
		if (message.getData().size() > 0) {
			// Only the first value of the data map is read; with several keys, the choice follows
			// the map's iteration order.
			Object value = message.getData().values().toArray()[0];
			// Below Android 12 it is skipped while Utils.isAppRunning reports true; from 12 on it
			// always proceeds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				if (!Utils.isAppRunning(this, this.getPackageName())) {
					showMessage(this, (String) value);
				}
			} else {
				showMessage(this, (String) value);
			}
		}
	}

	private void showMessage(final Context context, String value) {
		try {
			JSONObject data = new JSONObject(value);
			String type = Utils.getAttribute(data, "type");
			if (type.compareTo(NameStrings.chat_message) == 0
					|| type.compareTo(NameStrings.chat_message_updated) == 0
					|| type.compareTo(NameStrings.generic) == 0
					|| type.compareTo(NameStrings.inbox_message) == 0) {

				final JSONObject notifBody = data.optJSONObject("body");
				final String dlgString = Utils.getAttribute(notifBody, NameStrings.dialog);
				// Falls back to the thread attribute when dialog is null or empty; seen derives
				// the key the same way.
				final String dialog = dlgString == null || dlgString.length() <= 0 ? Utils.getAttribute(notifBody, NameStrings.thread) : dlgString;

				// wait_delay is in seconds: a value of 5 schedules chatMessage after 5 * 1000 =
				// 5000 ms, and 0 or less shows it at once.
				int delay = Convertor.toInt32(Utils.getAttribute(data, NameStrings.wait_delay), 0);
				if (delay > 0) {
					// Delayed notification; may be cancelled by a later "seen" message. The dialog's
					// pending notifications share one timer, so that message cancels them all.
					Timer timer = _timers.get(dialog);
					if (timer == null)
						_timers.put(dialog, timer = new Timer());
					timer.schedule(new TimerTask() {
								@Override
								public void run() {
									try {
										chatMessage(MyFirebaseMessagingService.this, notifBody, dialog);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},
							delay * 1000);
				} else {
					chatMessage(context, notifBody, dialog);
				}
			} else if (type.compareTo(NameStrings.chat_message_seen) == 0 ||
					type.compareTo(NameStrings.inbox_message_seen) == 0) {
				seen(context, data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void seen(final Context context, JSONObject data) {
		try {
			// A missing body makes getJSONObject throw, and the empty catch turns the call into a
			// no-op.
			JSONObject notifBody = data.getJSONObject("body");
			final String dlgString = Utils.getAttribute(notifBody, NameStrings.dialog);
			final String dialog = dlgString == null || dlgString.length() <= 0 ? Utils.getAttribute(notifBody, NameStrings.thread) : dlgString;
			Timer timer = _timers.get(dialog);
			if (timer != null) {
				// A cancelled Timer cannot schedule again, so it is also removed and the next
				// delayed message makes a new one.
				timer.cancel();
				_timers.remove(dialog);
			}

			String iid = SettingsManager.getInstance(context).getString(dialog);
			String[] ids = StringUtils.Split(iid, ",");

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			for (String s1 : ids) {
				notificationManager.cancel(dialog, Convertor.toInt32(s1));
			}
		} catch (JSONException e) {
		}
	}

	private boolean chatMessage(final Context context, JSONObject data, String dialog) throws JSONException {
		String uid = SettingsManager.getInstance(context).getString("USER_ID");
		// Nothing is shown for the user's own messages; callers ignore the boolean result.
		if (data.getString("from").compareTo(uid) == 0) {
			return true;
		}
		String photo = data.getString(NameStrings.photo);
		Bitmap remote_picture = null;
		// Only photo values longer than 10 characters are loaded; Picasso's get() blocks, and on
		// failure the notification goes out without a picture.
		if (photo != null && photo.length() > 10) {
			try {
				remote_picture = Picasso.with(context)
						.load(photo)
						.get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String title = data.optString("title");
		String body = data.optString("body");
		body = body.replace("\n", " ");
		String url = data.optString("url");
		url = url.replace("\n", " ");
		String message_id = data.optString("message_id");
		message_id = message_id.replace("\n", " ");
		boolean deleted = data.optBoolean("deleted");

		int id = 0;

		// Reuse the notification id already stored for this message, if any
		String iid = SettingsManager.getInstance(context).getString(message_id);
		if (iid != null && iid.length() > 0) {
			// Ids are saved with String.valueOf(int), so parsing as a long and casting back gives
			// the same int.
			id = (int) Long.parseLong(iid);
		} else {
			id = ConfigurationUtils.getUniqueId(context);
			SettingsManager.getInstance(context).saveString(message_id, String.valueOf(id));
			// Also listed under the dialog key, where seen() looks for the ids to cancel.
			SettingsManager.getInstance(context).saveString(dialog, SettingsManager.getInstance(context).getString(dialog) + "," + id);
		}

		Utils.showNotification(title, "", id, "", "", "", context, null,
				body, false, remote_picture, dialog, url, deleted);

		// Turns the screen on for the new notification, for a few seconds.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SMOK Komunal");
		// The timeout releases the lock after 5000 ms without a release call.
		wakeLock.acquire(5000);
		return false;
	}
}
