/*
 * Static state shared by the recorder dialog's classes: an optional length limit in seconds (-1
 * means none), the stopped flag the timer reads, and output settings.
 */
package org.belriria.components.mediarecorderdialog;

import android.content.Context;

class GeneralAttribute {
    public static int length = -1;
    protected static OnSaveButtonClickListener onSaveButtonClickListener;
    protected static Context context;
    protected static MediaRecorderDialog.AudioEncoder audioEncoder;
    protected static MediaRecorderDialog.OutputFormat outPutFormat;
    protected static String message = "";
    protected static String title = "";
    public static boolean stopped = true;
}
