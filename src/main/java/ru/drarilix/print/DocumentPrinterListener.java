/*
 * Handles the print thread's two callback kinds: kind 0 treats the argument as an Exception and
 * shows an alert, while any other kind treats it as a job name, titles the progress dialog with it
 * and shows it. Both post to the main looper, so run may be called from any thread.
 */
package ru.drarilix.print;

import android.os.Handler;
import android.os.Looper;

import ru.drarilix.common.Log;
import ru.drarilix.common.RunnableParametrized;

public final class DocumentPrinterListener implements RunnableParametrized {
    public final DocumentPrinter printer;
    public final int kind;

    public DocumentPrinterListener(DocumentPrinter printer, int i) {
        this.kind = i;
        this.printer = printer;
    }

    @Override
    public void run(Object obj) {
        switch (kind) {
            case 0:
                Exception exception = (Exception) obj;
                new Handler(Looper.getMainLooper()).post(() -> Log.alertError(printer.activity, exception));
                return;
            default:
                String jobName = (String) obj;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (printer.printDialog == null) return;
                    printer.printDialog.setTitle(jobName);
                    printer.printDialog.show();
                });
                return;
        }
    }
}
