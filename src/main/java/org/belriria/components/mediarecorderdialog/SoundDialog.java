/*
 * Drives one recording session. The record button switches between startRecording and
 * stopRecording by the shared GeneralAttribute.stopped flag, and a MyCountDownTimer posted on the
 * main-thread handler reports the running time through updateTimer. Save stops the recording,
 * dismisses the dialog and hands the file path to the listener. The path field holds the newest
 * successful take, so saving after several takes reports only the last one.
 */
package org.belriria.components.mediarecorderdialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

/**
 * The recorder dialog MediaRecorderDialog.Builder shows: record / stop, the running time (at
 * most GeneralAttribute.length seconds), and save, which answers the recording's path.
 */
public class SoundDialog extends Dialog implements SoundDialogView {

    /**
     * Bound to the main looper so that the timer's callbacks run on the UI thread and can update
     * tvTimer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView tvTimer;
    private final Button btnRecord;
    private MediaRecorder recorder;
    private MyCountDownTimer timer;
    private String path;

    SoundDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sound);
        // The presenter is created with this view and is not stored in a field.
        new SoundDialogPresenter(this);
        ((TextView) findViewById(R.id.tvSoundTitle)).setText(GeneralAttribute.title);
        ((TextView) findViewById(R.id.tvSoundMessage)).setText(GeneralAttribute.message);
        tvTimer = findViewById(R.id.tvSoundTimer);
        btnRecord = findViewById(R.id.btnSoundRecord);
        ConfigurationUtils.initTypefaces((LinearLayout) findViewById(R.id.tvSoundTitle).getParent(), ConfigurationUtils.getLabelFont(context));
        btnRecord.setOnClickListener(v -> {
            if (GeneralAttribute.stopped)
                startRecording();
            else
                stopRecording();
        });
        findViewById(R.id.btnSoundSave).setOnClickListener(v -> save());
        // Dismissing by any means stops a running recording; stopRecording returns at once when
        // stopped is already set.
        setOnDismissListener(d -> stopRecording());
    }

    private void startRecording() {
        Context context = GeneralAttribute.context;
        // Without RECORD_AUDIO this asks for it and returns, so the user must press record again
        // once it is granted; a context that is not an Activity skips the check.
        if (context instanceof Activity && !ConfigurationUtils.isPermissionGranted((Activity) context, Manifest.permission.RECORD_AUDIO))
            return;
        // The time stamp gives each take its own file in the app's cache folder.
        String file = new File(context.getCacheDir(), "record_" + System.currentTimeMillis()
                + GeneralAttribute.outPutFormat.extension).getAbsolutePath();
        recorder = new MediaRecorder();
        // MediaRecorder is set up in a fixed order: source, then format, then encoder, then output
        // file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(GeneralAttribute.outPutFormat.value);
        recorder.setAudioEncoder(GeneralAttribute.audioEncoder.value);
        recorder.setOutputFile(file);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // When prepare fails, the recorder is freed and nothing else changes: stopped stays as
            // it was and path keeps any earlier take.
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        // path is set only after start has succeeded.
        path = file;
        GeneralAttribute.stopped = false;
        btnRecord.setText(R.string.stop);
        timer = new MyCountDownTimer(this, handler);
        // The first tick comes one second after the recording starts.
        handler.postDelayed(timer, 1000);
    }

    @Override
    public void stopRecording() {
        if (GeneralAttribute.stopped)
            return;
        GeneralAttribute.stopped = true;
        // The timer is removed first so it cannot tick after the recorder is released.
        handler.removeCallbacks(timer);
        recorder.stop();
        recorder.release();
        recorder = null;
        btnRecord.setText(R.string.record);
    }

    @Override
    public void updateTimer(String time) {
        tvTimer.setText(time);
    }

    private void save() {
        stopRecording();
        OnSaveButtonClickListener listener = GeneralAttribute.onSaveButtonClickListener;
        // The listener is read before dismiss; dismiss runs stopRecording again, which returns at
        // once.
        dismiss();
        if (listener == null)
            return;
        // A null path means no take started in this dialog, which is reported through onFailure.
        if (path != null)
            listener.onSucceed(path);
        else
            listener.onFailure();
    }
}
