/*
 * Starts GotaActivity in a new task, passing the requested permission names as a "permissions"
 * string-list extra. The callback is kept in a static field for the GotaResponse.
 */
package net.alhazmy13.gota;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public class Gota {

    protected Context context;
    /**
     * Static, so all instances share it, and each checkPermission call replaces the callback from
     * any earlier call.
     */
    protected static OnRequestPermissionsBack onPermissionSets;

    protected ArrayList<String> permissions;

    public Gota(Context context) {
        this.context = context;
        permissions = new ArrayList<>();

    }

    public void checkPermission(String[] permission, OnRequestPermissionsBack onPermissionSets){
        Gota.onPermissionSets = onPermissionSets;
        permissions = new ArrayList<>(Arrays.asList(permission));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the activity.
        context.startActivity(new Intent(context, GotaActivity.class).putStringArrayListExtra("permissions",permissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface OnRequestPermissionsBack {
        void onRequestBack(GotaResponse administrationResponse);
    }

}
