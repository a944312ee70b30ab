/*
 * Pairs the asked permission names with their grant codes by index, as the system returns them, so
 * a caller can look up one name.
 */
package net.alhazmy13.gota;

import android.content.pm.PackageManager;

/**
 * The answer to one Gota.checkPermission: which of the asked permissions were granted.
 */
public class GotaResponse {

    private final String[] permissions;
    private final int[] grantResults;

    public GotaResponse(String[] permissions, int[] grantResults) {
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public boolean isGranted(String permission) {
        // Stops at the shorter array, and the first matching name decides; a name that was not
        // asked for, or one past the end of grantResults, reads as not granted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission))
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
}
