/*
 * Contract the countdown timer calls to stop recording and show elapsed time.
 */
package org.belriria.components.mediarecorderdialog;

interface SoundDialogView {

    void stopRecording();

    void updateTimer(String timer);

}
