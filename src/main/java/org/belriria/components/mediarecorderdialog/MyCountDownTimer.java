/*
 * Counts recording time once a second while GeneralAttribute.stopped is false. Each tick formats
 * mm:ss, converts it with StringUtils.getPersianNumber, sends it to the view, and reposts itself
 * on the handler.
 */
package org.belriria.components.mediarecorderdialog;

import android.os.Handler;

import org.belriria.utils.StringUtils;

class MyCountDownTimer implements Runnable {
    private SoundDialogView mView;
    private Handler handler;
    private int min;
    private int sec;

    public MyCountDownTimer(SoundDialogView view, Handler handler) {
        this.mView = view;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (GeneralAttribute.stopped) {
            return;
        }
        sec++;

        // With a length of 90, the tick reaching 91 seconds stops recording and steps sec back, so
        // the display stays at 01:30.
        if (GeneralAttribute.length != -1 && GeneralAttribute.length < sec + (min * 60)) {
            mView.stopRecording();
            sec--;
        }
        if (sec == 60) {
            min++;
            sec = 0;
        }

        String min1 = String.format("%02d", min);
        String sec1 = String.format("%02d", sec);
        String time = min1 + ":" + sec1;
        time = StringUtils.getPersianNumber(time);

        mView.updateTimer(time);
        handler.postDelayed(this, 1000);
    }
}
