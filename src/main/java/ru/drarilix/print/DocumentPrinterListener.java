package ru.drarilix.print;

import android.os.Handler;
import android.os.Looper;

import androidx.work.Worker$2;

import com.huawei.hms.locationSdk.x$$ExternalSyntheticLambda0;

import ru.drarilix.common.RunnableParametrized;

/**
 * Kind 0 casts the argument to Exception, and any other kind casts it to a String job name. Both
 * post their work to the main looper, so run can be called from any thread.
 */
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
                new Handler(Looper.getMainLooper()).post(new x$$ExternalSyntheticLambda0(printer, 17, exception));
                return;
            default:
                String jobName = (String) obj;
                new Handler(Looper.getMainLooper()).post(new Worker$2(26, printer, jobName, false));
                return;
        }
    }
}
