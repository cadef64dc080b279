/*
 * Runs one of several main-thread tasks chosen by kind: kinds 0 to 5 report the exception stored
 * in value, kind 6 resumes a coroutine with a file, and any other kind sends a request through a
 * HistPlanLoadThread. owner and value are cast by kind, so a mismatched pair fails with
 * ClassCastException when run.
 */
package ru.drarilix.print;

import java.io.File;
import java.io.Serializable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

import ru.drarilix.common.Log;
import ru.pelsatro.communication.HistPlanLoadThread;
import ru.belrorex.app.ReportViewerCallback;
import ru.pelsatro.app.ReportViewerListener;

public final class FormPrintRendererRunnable implements Runnable {

    public final Object owner;
    public final Object value;
    public final int kind;

    public FormPrintRendererRunnable(Object owner, Serializable value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    /**
     * Fixes kind 6; the continuation goes into value and the file into owner, the reverse of the
     * argument order.
     */
    public FormPrintRendererRunnable(SafeContinuation continuation, File file) {
        this.kind = 6;
        this.value = continuation;
        this.owner = file;
    }

    @Override
    public void run() {
        Exception e;
        switch (this.kind) {
            case 0:
                e = (Exception) this.value;
                FormPrintRenderer fpr = (FormPrintRenderer) this.owner;
                Log.alertError(fpr.activity, e);
                break;
            // Cases 1 and 2 log the error and reach the activity through the error task's
            // ReportViewerListener owner, then its FROperationActivityCallback owner.
            case 1:
                FROperationActivityErrorTask errorTask = (FROperationActivityErrorTask) this.owner;
                e = (Exception) this.value;
                Log.logError(e);
                Log.alertError(((FROperationActivityCallback) ((ReportViewerListener) errorTask.owner).owner).activity, e);
                break;
            case 2:
                errorTask = (FROperationActivityErrorTask) this.owner;
                e = (Exception) this.value;
                Log.logError(e);
                Log.alertError(((FROperationActivityCallback) ((ReportViewerListener) errorTask.owner).owner).activity, e);
                break;
            case 3:
                FROperationActivityTask task = (FROperationActivityTask) this.owner;
                e = (Exception) this.value;
                Log.logError(e);
                Log.alertError(((FROperationActivityCallback) task.owner).activity, e);
                break;
            // Cases 4 and 5 do the same, but the error task's owner is the
            // FROperationActivityCallback itself.
            case 4:
                errorTask = (FROperationActivityErrorTask) this.owner;
                e = (Exception) this.value;
                Log.logError(e);
                Log.alertError(((FROperationActivityCallback) errorTask.owner).activity, e);
                break;
            case 5:
                errorTask = (FROperationActivityErrorTask) this.owner;
                e = (Exception) this.value;
                Log.logError(e);
                Log.alertError(((FROperationActivityCallback) errorTask.owner).activity, e);
                break;
            case 6:
                // The file becomes the successful result of the suspended call.
                Continuation continuation = (Continuation) this.value;
                File path = (File) this.owner;
                continuation.resumeWith(path);
                break;
            // value must be a StringBuilder holding the URL; the request goes out with a kind 10
            // ReportViewerCallback wrapping this runnable and the thread's onError handler.
            default:
                HistPlanLoadThread hplt = (HistPlanLoadThread) this.owner;
                String url = ((StringBuilder) this.value).toString();
                ReportViewerCallback listener = new ReportViewerCallback(10, this);
                hplt.DE.sendRequestCheckAnswer(url, false, listener, hplt.onError);
                break;
        }
    }
}
