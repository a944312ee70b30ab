/*
 * Shows a titleless dialog with one message label. Both constructors end in the three-argument
 * init. dismiss records that closing has started, and isDismising reports it. setText updates the
 * label from any thread by posting to the UI thread of an Activity context.
 */
package org.belriria.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

public class WaitDialog extends Dialog {

    private Context context;

    private TextView lblMessage;

    private boolean _dismising = false;

    public WaitDialog(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public WaitDialog(Context context, float fontSize, Typeface font) {
        super(context);
        this.context = context;
        init(context, fontSize, font);
    }

    /**
     * The label gets the given font or, when that is null, the shared label font.
     */
    private void init(Context context, float fontSize, Typeface font) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_wait);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        lblMessage = this.findViewById(R.id.lblMessage);
        if (font != null) {
            lblMessage.setTypeface(font);
        } else {
            lblMessage.setTypeface(ConfigurationUtils.getLabelFont(context));
        }

        setCanceledOnTouchOutside(false);

        // The size is 18 sp, so it follows the user's font-scale setting.
        lblMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        ConfigurationUtils.setDimAmount(this);
    }

    protected void init(Context context, float fontSize) {
        init(context, fontSize, null);
    }

    protected void init(Context context) {
        // The call chain is init(context), then START_SIZE, then a null font, which selects the
        // label font.
        init(context, ConfigurationUtils.START_SIZE);
    }

    @Override
    public void dismiss() {
        // The flag is set before closing and is never reset, so isDismising stays true from then
        // on.
        _dismising = true;
        super.dismiss();
    }

    public boolean isDismising() {
        return _dismising;
    }

    public void setText(final String message) {
        // If the context is not an Activity, the message is dropped and the label keeps its old
        // text.
        if (Activity.class.isAssignableFrom(context.getClass()))
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    lblMessage.setText(message);
                }
            });
    }

}
