/*
 * Handles a button of the prepareTask dialog: it writes the answer into the activity's result and
 * wakes the thread waiting on answerLock.
 */
package ru.belrorex.communication;

import android.content.DialogInterface;

public final class PrepareTaskAnswerListener implements DialogInterface.OnClickListener {
    public final int classId;
    public final DataExchangeActivity activity;

    /**
     * The activity passed here must be the one whose prepareTask is waiting, since its lock is the
     * one notified.
     */
    public PrepareTaskAnswerListener(final DataExchangeActivity activity, final int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    private void onPositiveClick(final DialogInterface dialogInterface, final int which) {
        synchronized (this.activity.answerLock) {
            this.activity.result = true;
            this.activity.answerLock.notify();
        }
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // classId 0 answers true; any other value answers false. Both the write and notify run
        // under answerLock, which notify requires.
        switch (this.classId) {
            case 0: {
                this.onPositiveClick(dialogInterface, which);
                break;
            }
            default: {
                synchronized (this.activity.answerLock) {
                    this.activity.result = false;
                    this.activity.answerLock.notify();
                }
                break;
            }
        }
    }
}
