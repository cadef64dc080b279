/*
 * Collects drawn pages into an Android PdfDocument and hands the result to the system print
 * service. Each getCanvas call starts a new page of fixed size, shifted in by a margin, and Print
 * finishes that page. Pages accumulate until onDocumentPrinted writes the whole document to
 * print.pdf in the app files directory and releases it. That method then starts a print job on the
 * UI thread; its PrintAdapter reports the saved page count in onLayout and copies the saved file
 * unchanged in onWrite. The expected order is getCanvas, drawing and Print for each page, then
 * onDocumentPrinted once.
 */
package ru.drarilix.print.printer_driver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.huawei.location.gnss.sdm.FormCanvas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;
import ru.drarilix.print.io.PrinterInterface;

public class AndroidPrinter extends PrinterDriver {
    public final Context context;
    public Orientation orientation = Orientation.Portrait;
    /**
     * Holds every page started by getCanvas. onDocumentPrinted sets it to null after writing it,
     * and from then on startPage in getCanvas throws, which getCanvas reports as a
     * MessageException.
     */
    public PdfDocument mPdfDocument = new PdfDocument();
    /**
     * The page most recently started by getCanvas. Print finishes it and the size getters read its
     * PageInfo, so getCanvas must have run before any of them.
     */
    public PdfDocument.Page page;

    public AndroidPrinter(Context context) {
        this.context = context;
        Canvas c = new Canvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setSubpixelText(true);
    }

    @Override
    public void stop() {
    }

    @Override
    public void Print(int timeout, FormCanvas g, PrinterInterface ifs, final CommonMaterialActivity context) {
        try {
            // Closes the page drawn since the last getCanvas; the timeout, canvas and interface
            // arguments play no part here. A failure is logged, not rethrown, so the caller sees
            // no error.
            mPdfDocument.finishPage(page);
        } catch (Exception e) {
            Log.logError(e);
            return;
        }
    }

    @Override
    public void SetOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /** The page's margin on each side: the origin moves by it, and the drawing size leaves it out twice. */
    private static final float MARGIN = 10 * 96 / 50f;

    @Override
    public FormCanvas getCanvas() throws MessageException {
        FormCanvas g = new FormCanvas(9);

        try {
            PdfDocument.PageInfo pageInfo = null;
            switch (this.orientation) {
                case Portrait:
                    // Math.round(729.6) gives 730, so a portrait page is 730 wide by 1056 high,
                    // and Landscape swaps the two; PdfDocument measures these in PostScript
                    // points.
                    pageInfo = new PdfDocument.PageInfo.Builder((int) Math.round(729.6), 1056, 0).create();
                    break;
                case Landscape:
                    pageInfo = new PdfDocument.PageInfo.Builder(1056, (int) Math.round(729.6), 0).create();
                    break;
            }
            // Each call adds a new page, so the document gains one page per getCanvas call.
            page = mPdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            g.canvas = canvas;
            // MARGIN is 10 * 96 / 50 = 19.2, so drawing starts 19.2 units in from the top-left
            // corner.
            canvas.translate(MARGIN, MARGIN);
        } catch (Error e) {
            // Errors as well as Exceptions become a MessageException that carries only the
            // message.
            throw new MessageException(e.getMessage());
        } catch (Exception e) {
            throw new MessageException(e.getMessage());
        }
        return g;
    }

    @Override
    public int getDrawingHeight() {
        // For the 730 by 1056 portrait page, round(38.4) = 38 comes off each side's total, giving
        // a drawable area of 692 by 1018.
        return page.getInfo().getPageHeight() - Math.round(2 * MARGIN);
    }

    @Override
    public int getDrawingWidth() {
        return page.getInfo().getPageWidth() - Math.round(2 * MARGIN);
    }

    @Override
    public int getHeightPx() {
        return page.getInfo().getPageHeight();
    }

    @Override
    public int getWidthPx() {
        return page.getInfo().getPageWidth();
    }

    @Override
    public void onDocumentPrinted(PrinterInterface ifs, final CommonMaterialActivity context) throws MessageException {
        super.onDocumentPrinted(ifs, context);
        // The count is read before the document is closed and nulled, because the adapter still
        // needs it once mPdfDocument is gone.
        final int pageCount = mPdfDocument.getPages().size();
        // All pages go to print.pdf in the app files directory, replacing any earlier file;
        // PrintAdapter.onWrite reads the same path.
        try (OutputStream os = new FileOutputStream(this.context.getFilesDir() + File.separator + "print.pdf")) {
            mPdfDocument.writeTo(os);
            mPdfDocument.close();
            mPdfDocument = null;
        } catch (Exception e) {
            Log.logError(e);
            throw new MessageException(e.getMessage());
        }

        context.runOnUiThread(() -> {
            // The PrintManager comes from the activity passed in, while the job name and the PDF
            // path use the constructor's context.
            PrintManager printManager = (PrintManager) context.contextBase.getSystemService(Context.PRINT_SERVICE);
            String jobName = this.context.getString(R.string.app_name_main) + " Document";
            PrintAttributes attributes = null;
            // A4 in the driver's current orientation is offered as the starting media size.
            attributes = new PrintAttributes.Builder()
                    .setMediaSize(orientation == Orientation.Landscape ? PrintAttributes.MediaSize.ISO_A4.asLandscape() : PrintAttributes.MediaSize.ISO_A4.asPortrait())
                    .build();
            printManager.print(jobName, new PrintAdapter(AndroidPrinter.this, pageCount), attributes);
        });
    }

    @Override
    public boolean getHasPrinterInterface() {
        return false;
    }

    @Override
    public void save(PrintAppPreferences pref) {
        pref.setPrinterDriver(this);
    }

    public String toString() {
        return context.getString(R.string.androidPrinter);
    }

    /**
     * Hands the already written print.pdf to the print framework and does no layout or drawing of
     * its own.
     */
    public static final class PrintAdapter extends PrintDocumentAdapter {
        /**
         * Page count
         */
        private final int pageCount;
        final AndroidPrinter printer;

        /**
         * Constructor for PrintAdapter class
         *
         * @param printer   Printer whose saved PDF is printed
         * @param pageCount Page count
         */
        public PrintAdapter(AndroidPrinter printer, int pageCount) {

            super();
            this.printer = printer;
            this.pageCount = pageCount;
        }

        @Override
        public void onLayout(
                PrintAttributes oldAttributes,
                PrintAttributes newAttributes,
                CancellationSignal cancellationSignal,
                LayoutResultCallback callback,
                Bundle metadata) {

            // Check for cancellation
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // Return print information to print framework
            if (this.pageCount > 0) {
                // A new random number goes into the document name on each layout pass.
                Random rnd  = new Random();
                PrintDocumentInfo info =
                        new PrintDocumentInfo.Builder("print_output" + Integer.toString(rnd.nextInt()) + ".pdf")
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .setPageCount(this.pageCount)
                                .build();
                // Content layout reflow complete
                callback.onLayoutFinished(info, true);
            } else {
                // Otherwise report an error to the print framework
                callback.onLayoutFailed("Page count calculation failed.");
            }
        }

        @Override
        public void onWrite(
                PageRange[] pages,
                ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal,
                WriteResultCallback callback) {
            InputStream input;

            {
                {

                    // Check for cancellation
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }

                    // Copy the saved PDF to the output stream
                    try {
                        // The file is copied in 64 KiB chunks until read returns end of file, and
                        // the bytes pass through unchanged whatever page ranges were asked for.
                        OutputStream out = new FileOutputStream(destination.getFileDescriptor());
                        input = new FileInputStream(printer.context.getFilesDir() + File.separator + "print.pdf");
                        byte[] buf = new byte[65536];
                        int bytesRead;
                        while ((bytesRead = input.read(buf, 0, buf.length)) > 0) {
                            out.write(buf, 0, bytesRead);
                        }
                        out.close();
                        input.close();
                    } catch (IOException e) {
                        callback.onWriteFailed(e.toString());
                        return;
                    }
                    // Reports all pages, 0 through pageCount - 1, as written, regardless of the
                    // pages argument.
                    callback.onWriteFinished(new PageRange[]{new PageRange(0, pageCount - 1)});
                }
            }
        }
    }
}
