package org.belriria.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.belriria.utils.SettingsManager;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		// Saves the new token, then registers it with the server.
		SettingsManager.getInstance(this).saveString("TOKEN", token);
		ServerUtilities.register(this, token, true);
	}
}
