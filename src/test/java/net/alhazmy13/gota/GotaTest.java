/*
 * Tests the whole Gota round trip under Robolectric. A caller activity asks for two permissions,
 * and the started GotaActivity is built from that intent. Simulated answers grant one permission
 * and deny the other. The test checks the single response and that the helper activity closes.
 */
package net.alhazmy13.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.belriria.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GotaTest extends AppTestBase {

    @Test
    public void answersWhichPermissionsWereGrantedThenFinishes() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<GotaResponse> responses = new ArrayList<>();
        // responses::add is the listener; it collects every answer so the count can be checked.
        new Gota(caller).checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, responses::add);
        // Gota must start GotaActivity rather than ask from the caller activity.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(GotaActivity.class.getName(), intent.getComponent().getClassName());

        GotaActivity gota = Robolectric.buildActivity(GotaActivity.class, intent).setup().get();
        // The asserts below expect the flags to follow the asked order: CAMERA granted,
        // RECORD_AUDIO denied.
        answerPermissions(gota, true, false);
        assertEquals(1, responses.size());
        assertTrue(responses.get(0).isGranted(Manifest.permission.CAMERA));
        assertFalse(responses.get(0).isGranted(Manifest.permission.RECORD_AUDIO));
        // isFinishing confirms that finish() ran after the answer was handed on.
        assertTrue(gota.isFinishing());
    }
}
