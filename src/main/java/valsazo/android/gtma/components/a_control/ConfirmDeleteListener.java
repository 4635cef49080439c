/*
 * Handles the answer to the delete confirmation: yes asks the listener's DocFileUtil to delete the
 * listener's attachment, while no does nothing.
 */
package valsazo.android.gtma.components.a_control;

import valsazo.android.gtma.lib.util.YesNo;

class ConfirmDeleteListener implements YesNo.OnChoiceListener {
    final DeleteClickListener deleteClickListener;

    ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onYes() {
        deleteClickListener.docFileUtil.deleteDocFile(deleteClickListener.info);
    }

    @Override
    public void onNo() {
    }
};
