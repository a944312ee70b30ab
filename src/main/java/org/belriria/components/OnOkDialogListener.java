/*
 * Callback that receives the dialog whose button or selection fired it.
 */
package org.belriria.components;

import android.app.Dialog;

public interface OnOkDialogListener{
    void onOkClick(Dialog dialog);
}
