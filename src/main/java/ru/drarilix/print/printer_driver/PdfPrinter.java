/*
 * Builds a multi-page PDF with Android's PdfDocument. getCanvas starts a page sized from the
 * millimetre dimensions in the current orientation and shifts its origin by the padding, the
 * caller draws on the returned FormCanvas, and Print finishes that page. After the last page,
 * onDocumentPrinted writes the whole document to stream 0 of the PrinterInterface, closes the
 * document and drops it. The size getters read the page most recently started, so getCanvas must
 * have run first.
 */
package ru.drarilix.print.printer_driver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.huawei.location.gnss.sdm.FormCanvas;

import java.io.IOException;
import java.io.OutputStream;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;
import ru.drarilix.print.fr_driver.webkassa.WKJournalActivity;
import ru.drarilix.print.io.PrinterInterface;

public final class PdfPrinter extends PrinterDriver {

    /**
     * The page most recently started by getCanvas; Print finishes it and the size getters read its
     * info.
     */
    public PdfDocument.Page page;
    public PdfDocument mPdfDocument = new PdfDocument();
    public final Context context;
    public Orientation orientation;
    /**
     * Page size and padding are in millimetres; getCanvas and the size getters convert them to 96
     * dpi units with × 96 / 25.4.
     */
    public final double width;
    public final double height;
    public final double paddingH;
    public final double paddingV;

    public PdfPrinter(Context context) {
        this.context = context;

        Canvas mCanvas = new Canvas();
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setSubpixelText(true);
        orientation = Orientation.Portrait;
        width = 193.04;
        height = 279.4;
        paddingH = 5.0;
        paddingV = 5.0;
    }

    /**
     * Variant with a caller-given page width and no padding; the height stays at 279.4 mm.
     */
    public PdfPrinter(WKJournalActivity context, double width) {
        this.context = context;
        Canvas canvas = new Canvas();
        Paint painter = new Paint();
        painter.setColor(Color.BLACK);
        painter.setSubpixelText(true);
        orientation = Orientation.Portrait;
        this.width = width;
        height = 279.4;
        paddingH = 0;
        paddingV = 0;
    }

    @Override
    public final void Print(int index, FormCanvas canvas, PrinterInterface pi, CommonMaterialActivity act) {
        try {
            // Any failure here is only logged, so Print never reports an error to its caller.
            mPdfDocument.finishPage(page);
        } catch (Exception ex) {
            Log.logError(ex);
        }
    }

    @Override
    public final void SetOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public final FormCanvas getCanvas() throws MessageException {
        FormCanvas canvas = new FormCanvas(9);
        try {
            // sizes are in millimetres, page units are 96 dpi pixels
            PdfDocument.PageInfo pageInfo = null;
            switch (this.orientation) {
                case Portrait:
                    // Default portrait size: 193.04 mm × 96 / 25.4 = 729.6 rounds to 730 units
                    // wide, and 279.4 mm gives 1056 high; every page gets page number 0.
                    pageInfo = new PdfDocument.PageInfo.Builder((int) Math.round(width * 96.0 / 25.4), (int) Math.round(height * 96.0 / 25.4), 0).create();
                    break;
                case Landscape:
                    // Landscape swaps the two sizes, which gives a 1056 × 730 page with the
                    // defaults.
                    pageInfo = new PdfDocument.PageInfo.Builder((int) Math.round(height * 96.0 / 25.4), (int) Math.round(width * 96.0 / 25.4), 0).create();
                    break;
            }
            // PdfDocument keeps only one open page, so the previous page must have been finished
            // by Print; failures, including a null document after onDocumentPrinted, come back as
            // MessageException.
            page = mPdfDocument.startPage(pageInfo);
            Canvas pageCanvas = page.getCanvas();
            canvas.canvas = pageCanvas;
            // 5 mm of padding is about 18.9 units; it moves the origin, and the drawing size getters
            // leave it out on both sides.
            pageCanvas.translate((float) (paddingH * 96.0 / 25.4), (float) (paddingV * 96.0 / 25.4));
            return canvas;
        } catch (Exception | Error e) {
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public final int getDrawingWidth() {
        // With the defaults, 2 × 5 mm is 37.8 units, which rounds to 38, so the drawing width is
        // 730 − 38 = 692 and the drawing height is 1056 − 38 = 1018.
        return page.getInfo().getPageWidth() - (int) Math.round(2 * paddingH * 96.0 / 25.4);
    }

    @Override
    public final int getWidthPx() {
        return page.getInfo().getPageWidth();
    }

    @Override
    public final int getHeightPx() {
        return page.getInfo().getPageHeight();
    }

    @Override
    public final int getDrawingHeight() {
        return page.getInfo().getPageHeight() - (int) Math.round(2 * paddingV * 96.0 / 25.4);
    }

    @Override
    public final void onDocumentPrinted(PrinterInterface pi, CommonMaterialActivity act) throws MessageException {
        super.onDocumentPrinted(pi, act);
        OutputStream os = pi.getStream(0);
        try {
            mPdfDocument.writeTo(os);
            mPdfDocument.close();
            // With the document nulled, this instance cannot start or write another document, and
            // a later getCanvas fails with MessageException.
            mPdfDocument = null;
        } catch (Exception ex) {
            Log.logError(ex);
            throw new MessageException(ex.getMessage());
        } finally {
            try {
                // the stream is closed even when writing fails; onPagePrinted runs only on success.
                os.close();
            } catch (IOException e) {
                Log.logError(e);
            }
        }
        pi.onPagePrinted(act);
    }

    @Override
    public final void save(PrintAppPreferences sharedPref) {
        sharedPref.setPrinterDriver(this);
    }

    @Override
    public final void stop() 
    {}

    @Override
    public final String toString() {
        return context.getString(R.string.pdfPrinter);
    }
}
