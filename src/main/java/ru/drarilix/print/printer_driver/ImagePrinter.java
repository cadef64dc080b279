/*
 * Renders each page into a white 300 dpi RGB_565 bitmap and writes it as a PNG to the output
 * stream picked by page index. getCanvas allocates the page bitmap for the current orientation and
 * binds the one shared FormCanvas to it with a 3.125 scale, so callers draw in 96 dpi units. Print
 * then compresses that bitmap, closes the stream and frees the bitmap. Calls must alternate
 * getCanvas, drawing and Print for each page, and the size getters work only in between, because
 * Bmp is null before the first getCanvas and after each Print.
 */
package ru.drarilix.print.printer_driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.huawei.location.gnss.sdm.FormCanvas;

import java.io.OutputStream;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;
import ru.drarilix.print.io.PrinterInterface;

public final class ImagePrinter extends PrinterDriver {
    public Orientation orientation = Orientation.Portrait;
    public FormCanvas canvas;
    /**
     * Page bitmap owned by this driver: set by getCanvas, then recycled and nulled by Print or by
     * the next getCanvas.
     */
    public Bitmap Bmp = null;
    public final Context context;

    public ImagePrinter(Context context) {
        this.context = context;
        // created once and reused for every page; getCanvas rebinds its Canvas to each new
        // bitmap.
        this.canvas = new FormCanvas(9);
    }

    @Override
    public final void Print(int index, FormCanvas canvas, PrinterInterface pi, CommonMaterialActivity act) throws MessageException {
        OutputStream os;
        try {
            os = pi.getStream(index);
            // PNG is lossless, so the quality value 100 has no effect; a false result means the
            // image was not written, and it is reported only after the stream is closed.
            boolean written = Bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            try {
                os.close();
            } catch (Exception e) {
                throw new MessageException(e.getMessage());
            }
            if (!written) {
                throw new MessageException("Не удалось записать изображение страницы");
            }
        } finally {
            // Runs even when getStream, compress or close throws, so a failed page still releases
            // its bitmap, which is about 15 MB (2280 × 3300 pixels × 2 bytes).
            if (Bmp != null) {
                Bmp.recycle();
                Bmp = null;
                System.gc();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public final void SetOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public final FormCanvas getCanvas() throws MessageException {
        Bitmap Bmpl = null;
        try {
            // bitmap is 300 dpi, drawing is done in 96 dpi units (300 / 96 = 3.125)
            switch (this.orientation) {
                case Portrait:
                    // 2280 × 3300 pixels at 300 dpi is 7.6 × 11 inches; the matrix is reset to
                    // identity first so the 3.125 scale is the only transform on the new page.
                    Bmpl = Bitmap.createBitmap(2280, 3300, Bitmap.Config.RGB_565);
                    canvas.canvas.setMatrix(new Matrix());
                    canvas.canvas.setBitmap(Bmpl);
                    canvas.canvas.scale(3.125f, 3.125f);
                    break;
                case Landscape:
                    Bmpl = Bitmap.createBitmap(3300, 2280, Bitmap.Config.RGB_565);
                    canvas.canvas.setMatrix(new Matrix());
                    canvas.canvas.setBitmap(Bmpl);
                    canvas.canvas.scale(3.125f, 3.125f);
                    break;
            }
            Bmpl.eraseColor(Color.WHITE);
        } catch (Exception | Error e) {
            throw new MessageException(e.getMessage());
        }
        if (Bmp != null) {
            Bmp.recycle();
            Bmp = null;
        }
        System.gc();
        Bmp = Bmpl;
        return canvas;
    }

    @Override
    public final int getDrawingWidth() {
        // Converts pixels back to 96 dpi units with truncation: 2280 × 96 / 300 = 729.6 gives 729
        // in portrait, and the height 3300 gives 1056.
        return (int) (Bmp.getWidth() * 96.0F / 300.0F);
    }

    @Override
    public final int getWidthPx() {
        return Bmp.getWidth();
    }

    @Override
    public final int getHeightPx() {
        return Bmp.getHeight();
    }

    @Override
    public final int getDrawingHeight() {
        return (int) (Bmp.getHeight() * 96.0F / 300.0F);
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
        return context.getString(R.string.imagePrinter);
    }
}
