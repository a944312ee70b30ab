/*
 * Shows a titleless, non-cancellable dialog with a heading, a message label and a progress bar.
 * Callers set the bar's maximum and current value, and the message constructor fills the heading.
 */
package org.belriria.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

public class ProgressDialog extends Dialog {


    private TextView lblMessage;
    private ProgressBar progressBar1;
    public TextView _lblhead;

    public ProgressDialog(Context context, String message) {
        this(context);
        _lblhead.setText(message);
        ConfigurationUtils.setDimAmount(this);
    }

    public ProgressDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_progress0);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lblMessage = this.findViewById(R.id.lblMessage);
        lblMessage.setTypeface(ConfigurationUtils.getLabelFont(context));
        progressBar1 = findViewById(R.id.progressBar1);
        _lblhead = findViewById(R.id.lblhead);
        _lblhead.setTypeface(ConfigurationUtils.getLabelFont(context));
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes it, so code must call dismiss.
        setCancelable(false);
        // Starts the text sizes inside llProgress from START_SIZE.
        ConfigurationUtils.initFontSize(findViewById(R.id.llProgress), ConfigurationUtils.START_SIZE);
        ConfigurationUtils.setDimAmount(this);
    }

    public void setProgressValue(int progress) {
        // The value is shown relative to the maximum set through setMax.
        progressBar1.setProgress(progress);
    }

    public void setMax(int value) {
        progressBar1.setMax(value);
    }

}
