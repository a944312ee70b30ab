package org.belriria.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.belriria.utils.SettingsManager;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String s) {
		// Reads the token from FirebaseInstanceId instead of the argument, saves it, then
		// registers it with the server.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		SettingsManager.getInstance(this).saveString("TOKEN", refreshedToken);
		ServerUtilities.register(this, refreshedToken, true);
	}
}
