package org.belriria.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.belriria.utils.SettingsManager;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String s) {
		// Saves the new token, then registers it with the server.
		String refreshedToken = s;
		SettingsManager.getInstance(this).saveString("TOKEN", refreshedToken);
		ServerUtilities.register(this, refreshedToken, true);
	}
}
