/*
 * Builder settings are stored in the static GeneralAttribute fields, not in the builder object,
 * and SoundDialog reads them from there when it is built and while it records. The Builder
 * constructor resets every field, so a new builder discards what an earlier one set, and only one
 * configuration exists at a time. The two enums map readable names onto MediaRecorder's integer
 * constants.
 */
package org.belriria.components.mediarecorderdialog;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * A dialog that records sound from the microphone:
 * new MediaRecorderDialog.Builder(context).setTitle(..).setMessage(..).setOutputFormat(..)
 * .setAudioEncoder(..).setLength(seconds).setOnSaveButtonClickListener(..).show().
 */
public class MediaRecorderDialog {

    /**
     * Each constant carries the MediaRecorder.AudioEncoder int that SoundDialog passes to
     * setAudioEncoder.
     */
    public enum AudioEncoder {
        DEFAULT(MediaRecorder.AudioEncoder.DEFAULT), AMR_NB(MediaRecorder.AudioEncoder.AMR_NB),
        AMR_WB(MediaRecorder.AudioEncoder.AMR_WB), AAC(MediaRecorder.AudioEncoder.AAC),
        HE_AAC(MediaRecorder.AudioEncoder.HE_AAC), AAC_ELD(MediaRecorder.AudioEncoder.AAC_ELD);

        final int value;

        AudioEncoder(int value) {
            this.value = value;
        }
    }

    public enum OutputFormat {
        /**
         * value goes to MediaRecorder.setOutputFormat, and extension ends the recording's file
         * name, so MPEG_4 gives names such as record_<time>.m4a.
         */
        THREE_GPP(MediaRecorder.OutputFormat.THREE_GPP, ".3gp"), MPEG_4(MediaRecorder.OutputFormat.MPEG_4, ".m4a"),
        AMR_NB(MediaRecorder.OutputFormat.AMR_NB, ".amr"), AMR_WB(MediaRecorder.OutputFormat.AMR_WB, ".awb"),
        AAC_ADTS(MediaRecorder.OutputFormat.AAC_ADTS, ".aac");

        final int value;
        final String extension;

        OutputFormat(int value, String extension) {
            this.value = value;
            this.extension = extension;
        }
    }

    public static class Builder {

        /**
         * Resets the shared state to its defaults: AAC inside MPEG_4, no length limit, empty title
         * and message, and no listener.
         */
        public Builder(Context context) {
            GeneralAttribute.context = context;
            GeneralAttribute.audioEncoder = AudioEncoder.AAC;
            GeneralAttribute.outPutFormat = OutputFormat.MPEG_4;
            GeneralAttribute.length = -1;
            GeneralAttribute.title = "";
            GeneralAttribute.message = "";
            GeneralAttribute.onSaveButtonClickListener = null;
        }

        public Builder setTitle(String title) {
            GeneralAttribute.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            GeneralAttribute.message = message;
            return this;
        }

        public Builder setAudioEncoder(AudioEncoder audioEncoder) {
            GeneralAttribute.audioEncoder = audioEncoder;
            return this;
        }

        public Builder setOutputFormat(OutputFormat outputFormat) {
            GeneralAttribute.outPutFormat = outputFormat;
            return this;
        }

        /**
         * The longest recording in seconds; -1 for no limit.
         */
        public Builder setLength(int seconds) {
            GeneralAttribute.length = seconds;
            return this;
        }

        public Builder setOnSaveButtonClickListener(OnSaveButtonClickListener listener) {
            GeneralAttribute.onSaveButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog from the current GeneralAttribute values; the dialog's constructor
         * reads the title and message only once, so set them before calling this.
         */
        public SoundDialog show() {
            SoundDialog dialog = new SoundDialog(GeneralAttribute.context);
            dialog.show();
            return dialog;
        }
    }
}
