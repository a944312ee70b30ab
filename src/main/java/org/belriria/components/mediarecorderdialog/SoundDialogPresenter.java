/*
 * Holds a reference to the dialog view and defines no other behavior.
 */
package org.belriria.components.mediarecorderdialog;

class SoundDialogPresenter {

    private SoundDialogView mView;

    public SoundDialogPresenter(SoundDialogView view) {
        this.mView = view;


    }
}
