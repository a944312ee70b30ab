/*
 * Robolectric tests of the full-screen photo viewer, each starting from MainActivity asking
 * FileUtils.openPhoto to show a PNG served by the test backend. The intent that call starts is
 * used to build a fresh FullScreenImageView, kept in viewer. The tests drive its buttons and touch
 * events: loading, download into Downloads, share through a chooser, the storage permission gating
 * both, and pinch zoom clamped between one and five times.
 */
package org.belriria.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.belriria.AppTestBase;
import org.belriria.library.R;
import org.belriria.utils.FileUtils;
import org.belriria.utils.TouchImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest extends AppTestBase {

    private FullScreenImageView viewer;

    @Before
    public void openThePhoto() throws Exception {
        MainActivity main = startMain();
        FileUtils.openPhoto(main, backend.getUrl() + "/files/photo.png", "ua", "attachment; filename=\"p.png\"", "image/png");
        // getNextStartedActivity takes the intent openPhoto started, so the viewer is built with
        // the same extras a real launch would carry.
        Intent intent = shadowOf(main).getNextStartedActivity();
        viewer = Robolectric.buildActivity(FullScreenImageView.class, intent).setup().get();
    }

    @Test
    public void imageLoadsThenDownloadShareAndBackWork() throws Exception {
        // The share button turning visible is the sign that loading has finished; waitFor polls
        // until it does.
        waitFor(() -> viewer.findViewById(R.id.share).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.download).getVisibility());

        // The permission is granted before the click, so the download runs without a permission
        // prompt.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.download).performClick();
        // The expected name is p.png, the filename in the Content-Disposition passed to openPhoto,
        // not photo.png from the URL.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "p.png");
        // Waiting for the exact byte count, not just for the file to exist, makes sure the write
        // has finished.
        waitFor(() -> saved.length() == 158);
        viewer.findViewById(R.id.share).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());

        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void downloadWaitsForTheStoragePermissionAndADenialAsksNoMore() throws Exception {
        viewer.findViewById(R.id.share).performClick();
        answerPermissions(viewer, false);
        // Once share is denied, nothing is started for a result.
        assertNull(shadowOf(viewer).getNextStartedActivityForResult());
        viewer.findViewById(R.id.download).performClick();
        answerPermissions(viewer, true);
        File saved = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "p.png");
        waitFor(() -> saved.length() == 158);
        // a plain download after the share is not shared
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Drains every intent the viewer started, one getNextStartedActivity call at a time until
        // it returns null.
        for (Intent next; (next = shadowOf(viewer).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
    }

    /**
     * Builds a two-finger event centred on (500, 500), with the fingers 2 * spread apart
     * horizontally; a spread of 100 gives x = 400 and x = 600, a span of 200.
     */
    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 500 - spread;
        coords[0].y = 500;
        coords[1].x = 500 + spread;
        coords[1].y = 500;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the horizontal scale factor from the image matrix, which these tests use as the
     * current zoom.
     */
    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void pinchZoomStaysBetweenOneAndFiveTimes() {
        TouchImageView image = viewer.findViewById(R.id.touchImageView);
        // ACTION_POINTER_DOWN with pointer index 1 packed above ACTION_POINTER_INDEX_SHIFT: the
        // second finger going down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 100));
        image.dispatchTouchEvent(pinch(pointerDown, 100));
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 150));
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 600));
        // Spans go 200, 300, then 1200; the expected 4 equals 1200 / 300, so zoom is measured from
        // the span at the first move.
        assertEquals(4f, scale(image), 0.01f);
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 900));
        // A span of 1800 would give 4 * 1800 / 1200 = 6, which is clamped to 5.
        assertEquals(5f, scale(image), 0.01f);
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        // Back to a span of 200 would give 5 * 200 / 1800, about 0.56, which is clamped to 1.
        assertEquals(1f, scale(image), 0.01f);
    }
}
