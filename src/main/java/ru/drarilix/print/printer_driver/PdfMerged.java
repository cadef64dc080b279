/*
 * Writes the whole accumulated PDF document inherited from AndroidPrinter to documents.pdf in the
 * app's external files directory, or in its internal files directory when getExternalFilesDir
 * returns null.
 */
package ru.drarilix.print.printer_driver;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.io.PrinterInterface;

public final class PdfMerged extends AndroidPrinter {
    public PdfMerged(CommonMaterialActivity context) {
        super(context);
    }

    @Override
    public final void onDocumentPrinted(PrinterInterface pi, CommonMaterialActivity act) throws MessageException {
        Context context = this.context;
        File filePath = context.getExternalFilesDir(null);
        if (filePath == null)
            filePath = context.getFilesDir();
        // Because the name is fixed, each document replaces the previous file, since
        // FileOutputStream truncates an existing file.
        filePath = new File(filePath + File.separator + "documents" + ".pdf");
        OutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            mPdfDocument.writeTo(os);
            mPdfDocument.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // On a write failure the stream is closed and the partial file deleted before the
            // error is reported as a MessageException.
            filePath.delete();
            throw new MessageException(e.getMessage());
        }
    }
}
