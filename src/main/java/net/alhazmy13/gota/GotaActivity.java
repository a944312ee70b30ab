/*
 * Runs as a short-lived in-between screen. The caller puts permission names in the "permissions"
 * extra, and onCreate asks the system for them. The callback then wraps the result in a
 * GotaResponse for the static Gota.onPermissionSets listener and closes.
 */
package net.alhazmy13.gota;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Asks for the permissions in the "permissions" extra, hands the answer to
 * Gota.onPermissionSets and finishes.
 */
public class GotaActivity extends Activity {

    private static final int REQUEST_CODE = 1986;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is a static field set outside this class; when it is null the answer is
        // dropped, but the activity still finishes.
        if (Gota.onPermissionSets != null)
            Gota.onPermissionSets.onRequestBack(new GotaResponse(permissions, grantResults));
        finish();
    }
}
