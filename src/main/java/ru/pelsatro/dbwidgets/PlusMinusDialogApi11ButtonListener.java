/*
 * Handles the dialog's three buttons by the id given at construction. Id 0 sends the current value
 * to the dialog's listener, and id 2 sends a clear; both then dismiss the dialog. Id 1 dismisses
 * it without notifying anyone.
 */
package ru.pelsatro.dbwidgets;

import android.view.View;

public final class PlusMinusDialogApi11ButtonListener implements View.OnClickListener {
    private final int buttonId;
    private final PlusMinusDialogApi11 dialog;

    public PlusMinusDialogApi11ButtonListener(PlusMinusDialogApi11 activity, int buttonId) {
        this.buttonId = buttonId;
        this.dialog = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onClick(View v) {
        switch (buttonId) {
            case 0:
                PlusMinusDialogApi11 A = dialog;
                // With no listener set, the dialog is still dismissed, but nothing is reported.
                if (A.listener != null)
                    ((PlusMinusWidget.DialogListener) A.listener).onDialogOK(A.value);
                A.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                PlusMinusDialogApi11 C = dialog;
                if (C.listener != null)
                    ((PlusMinusWidget.DialogListener) C.listener).onDialogClear();
                C.dismiss();
                break;
        }
    }

}
