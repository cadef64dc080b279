package ru.belrorex.communication;

import android.content.DialogInterface;

import ru.drarilix.multiversion.communication.DataExchangeThread;
import ru.belrorex.app.ReportViewer$1;

/**
 * Dialog answer for prepareTask. classId 0 sets result true and any other value sets it false.
 * Either way it wakes the thread waiting in prepareTask.
 */
public final class DataExchangeActivity$1$1 implements DialogInterface.OnClickListener {
    public final int classId;
    public final ReportViewer$1 viewer;

    public DataExchangeActivity$1$1(final ReportViewer$1 viewer, final int classId) {
        this.classId = classId;
        this.viewer = viewer;
    }

    private void onPositiveClick(final DialogInterface dialogInterface, final int which) {
        final DataExchangeThread thread = ((DataExchangeActivity) (this.viewer.activity)).DataExchangeThread;
        if (thread != null) {
            // result is written before notify and inside the same lock, so the woken thread reads
            // the answer.
            synchronized (thread) {
                ((DataExchangeActivity) (this.viewer.activity)).result = true;
                ((DataExchangeActivity) (this.viewer.activity)).DataExchangeThread.notify();
            }
        }
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        switch (this.classId) {
            case 0: {
                this.onPositiveClick(dialogInterface, which);
                break;
            }
            default: {
                final DataExchangeThread thread = ((DataExchangeActivity) (this.viewer.activity)).DataExchangeThread;
                // With no thread there is no waiter, so nothing is set.
                if (thread != null) {
                    synchronized (thread) {
                        ((DataExchangeActivity) (this.viewer.activity)).result = false;
                        ((DataExchangeActivity) (this.viewer.activity)).DataExchangeThread.notify();
                    }
                    break;
                }
                break;
            }
        }
    }
}
