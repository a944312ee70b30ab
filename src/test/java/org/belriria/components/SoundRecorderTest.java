/*
 * Drives the recording dialog from MediaRecorderDialog.Builder with real clicks on a plain
 * activity, and checks what its save listener reports. Each test builds the dialog through open.
 * The listener there appends either the saved path or the word failure to answers, so assertions
 * on that list show how often the dialog answered and with what. The main looper is advanced by
 * hand with idleFor, which is what makes the recording timer tick.
 */
package org.belriria.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.belriria.AppTestBase;
import org.belriria.components.mediarecorderdialog.MediaRecorderDialog;
import org.belriria.components.mediarecorderdialog.OnSaveButtonClickListener;
import org.belriria.components.mediarecorderdialog.SoundDialog;
import org.belriria.library.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundRecorderTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * The seconds value goes to setLength. The first test passes 59, which caps the timer; the
     * second passes -1.
     */
    private SoundDialog open(Activity activity, int seconds) {
        return new MediaRecorderDialog.Builder(activity)
                .setTitle("صدا").setMessage("ضبط کنید")
                .setOutputFormat(MediaRecorderDialog.OutputFormat.MPEG_4)
                .setAudioEncoder(MediaRecorderDialog.AudioEncoder.AAC)
                .setLength(seconds)
                .setOnSaveButtonClickListener(new OnSaveButtonClickListener() {
                    // A successful save adds the recorded file's path, and a failed save adds the
                    // word failure.
                    public void onSucceed(String path) { answers.add(path); }
                    public void onFailure() { answers.add("failure"); }
                }).show();
    }

    @Test
    public void recordsWithTheTimerStopsAtTheLimitAndSavesThePath() {
        // The second test leaves out this grant, and there the save reports failure.
        grant(Manifest.permission.RECORD_AUDIO);
        SoundDialog dialog = open(Robolectric.buildActivity(Activity.class).setup().get(), 59);
        assertEquals("صدا", ((TextView) dialog.findViewById(R.id.tvSoundTitle)).getText().toString());
        TextView record = dialog.findViewById(R.id.btnSoundRecord);
        record.performClick();
        assertEquals(dialog.getContext().getString(R.string.stop), record.getText().toString());
        // One second of looper time moves the timer to one second, shown in Persian digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView timer = dialog.findViewById(R.id.tvSoundTimer);
        assertEquals("۰۰:۰۱", timer.getText().toString());
        // Sixty-five seconds is past the 59-second length. The timer stops at 59 and the button
        // label returns to record without a stop click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("۰۰:۵۹", timer.getText().toString());
        assertEquals(dialog.getContext().getString(R.string.record), record.getText().toString());

        dialog.findViewById(R.id.btnSoundSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, answers.size());
        // The path ends in .m4a, which matches the MPEG_4 output format chosen in open.
        assertTrue(answers.get(0).endsWith(".m4a"));
    }

    @Test
    public void saveWithoutARecordingFails() {
        // No microphone permission is granted. Record then save yields exactly one failure answer
        // and no path.
        SoundDialog dialog = open(Robolectric.buildActivity(Activity.class).setup().get(), -1);
        dialog.findViewById(R.id.btnSoundRecord).performClick();
        dialog.findViewById(R.id.btnSoundSave).performClick();
        assertEquals(List.of("failure"), answers);
    }
}
