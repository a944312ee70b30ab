/*
 * Callback receiving a saved file path on success, or a failure notice.
 */
package org.belriria.components.mediarecorderdialog;

public interface OnSaveButtonClickListener {
    void onSucceed(String path);

    void onFailure();
}
