/*
 * Draws a form into a white RGB_565 bitmap and sends it to an ESC/POS printer as raster commands.
 * getCanvas creates the bitmap, padded to multiples of heightChunkMax and scaled for drawing, and
 * callers draw on the canvas it returns. Print then turns a landscape image to portrait, skips
 * trailing white rows, sends rows with black pixels as GS v 0 chunks of up to heightChunkMax rows,
 * and turns white runs into ESC J paper feeds. Print frees the bitmap at the end, so getCanvas
 * must come before every Print. stop() may run on another thread: it raises a volatile flag that
 * Print checks between rows, and it closes the interface.
 */
package ru.drarilix.print.printer_driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;

import com.huawei.hms.opendevice.m;
import com.huawei.location.gnss.sdm.FormCanvas;

import java.io.OutputStream;
import java.nio.ByteBuffer;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;
import ru.drarilix.print.io.PrinterInterface;

public final class EpsonEscPos203 extends PrinterDriver {
    public PrinterDriver.Orientation orientation;
    /**
     * The raster that getCanvas creates and Print consumes. Print recycles it and sets it to null
     * when it ends, so the size getters and Print need a fresh getCanvas first.
     */
    public Bitmap Bmp;
    public FormCanvas canvas;

    /**
     * Bits 8 to 15 of the ARGB int are green, so 0xFF808080 (green 128) counts as white and
     * 0xFF7F7F7F counts as black.
     */
    public static boolean isColorBlack(int pixel) {
        int green = (pixel >> 8) & 0xFF;

        // Проверяется только зелёная составляющая
        return green < 128;
    }

    @Override
    public void Print(int timeout, FormCanvas g, PrinterInterface ifs, CommonMaterialActivity context1) throws MessageException {
        this.ifs = ifs;
        context = context1;
        if (stop) return;
        try {
            if (orientation == Orientation.Landscape) {
                // The landscape bitmap is height 2256 by width 1632 turned sideways; copying it
                // rotated yields a 1632-wide image, the same width a portrait one has.
                Bitmap resB = Bitmap.createBitmap(Bmp.getHeight(), Bmp.getWidth(), Bitmap.Config.RGB_565);
                Canvas c = g.canvas;
                // Resetting the matrix drops the scale that getCanvas set, so the rotated copy is
                // made pixel for pixel.
                c.setMatrix(new Matrix());
                c.setBitmap(resB);
                c.save();
                c.clipRect(0, 0, resB.getWidth(), resB.getHeight(), Region.Op.INTERSECT);
                Matrix matrix = new Matrix();
                // Rotating by 90 maps (x, y) to (-y, x), and the shift by the new width moves that
                // to (width - y, x), which lies inside resB.
                c.translate(resB.getWidth(), 0);
                matrix.setRotate(90);
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(filter);
                c.drawBitmap(Bmp, matrix, paint);
                c.restore();
                // The unrotated bitmap is freed and replaced, so everything below works only on
                // the rotated one.
                Bmp.recycle();
                Bmp = resB;
                System.gc();
            }
            if (stop) return;
            // The streams come from ifs with the given timeout and are kept in a field, because
            // PrintRow, printEmptyRow and resetPrinter all write through its b.
            m streams = ifs.getStreams(timeout);
            this.streams = streams;
            try {
                ((OutputStream) streams.b).write(new byte[]{});
            } catch (Exception e) {
            }
            if (stop) {
                resetPrinter();
                return;
            }

            if (stop) {
                resetPrinter();
                return;
            }

            int w = Bmp.getWidth();
            // oneRow holds up to heightChunkMax rows of w pixels; the bottom-up scan below uses
            // only its first w entries before the buffer is refilled.
            int[] oneRow = new int[heightChunkMax * w];
            int countH = 0; //количество строк в буфере oneRow
            int countEmptyH = 0; //количество пустых строк, которые нужно распечатать

            int allWhiteRightH = 0;
            // Scanning up from the bottom finds the last row with a black pixel, and
            // allWhiteRightH is one past it, so trailing white rows are neither sent nor fed. An
            // all-white bitmap leaves it at 0 and no rows go out.
            for (int h = Bmp.getHeight() - 1; h >= 0; h--) {
                Bmp.getPixels(oneRow, 0, w, 0, h, w, 1);
                boolean hasBlack = false;
                for (int x = 0; x < w; x++) {
                    if (isColorBlack(oneRow[x])) {
                        hasBlack = true;
                        break;
                    }
                }
                if (hasBlack) {
                    allWhiteRightH = h + 1;
                    break;
                }
            }

            countH = 0;
            // Rows with black pixels are buffered and white rows are counted, so a white run
            // becomes one feed command instead of raster data. A switch between the two kinds
            // first flushes the other kind, which keeps the rows in page order.
            for (int h = 0; h < allWhiteRightH; h++) {
                int[] row = new int[w];
                Bmp.getPixels(row, 0, w, 0, h, w, 1);

                boolean isAllWhite = true;
                for (int x = 0; x < w; x++) {
                    if (isColorBlack(row[x])) {
                        isAllWhite = false;
                        break;
                    }
                }
                if (!isAllWhite) {
                    //не все белые пиксели
                    if (countEmptyH > 0) {
                        //выводим накопленные пустые строки перед строкой с точками
                        printEmptyRow(countEmptyH);
                        countEmptyH = 0;
                    }
                    //добавляем строку в буфер
                    int count = countH * w;
                    for (int x = 0; x < w; x++) oneRow[count++] = row[x];
                    countH++;
                } else {
                    if (countH > 0) {
                        //выводим в принтер накопленные строки с цветными точками
                        PrintRow(oneRow, countH);
                        countH = 0;
                    }
                    countEmptyH++;
                }


                // A full buffer of heightChunkMax rows, 24 here, goes out as one raster command.
                if (countH >= heightChunkMax) {
                    PrintRow(oneRow, countH);
                    countH = 0;
                }
                // ESC J takes its count in one byte, so feeds are split at 255 dots: a 600-row gap
                // goes out as 255, 255 and 90.
                if (countEmptyH >= 255) {
                    printEmptyRow(countEmptyH);
                    countEmptyH = 0;
                }

                // stop may be set from another thread by stop(). The loop checks it once per row
                // and sends a reset before leaving.
                if (stop) {
                    resetPrinter();
                    return;
                }
            }
            //последние строки, которые меньше чем BufferSize
            if (countH > 0) {
                PrintRow(oneRow, countH);
            }
            if (countEmptyH > 0) {
                printEmptyRow(countEmptyH);
                countEmptyH = 0;
            }
            try {
                ((OutputStream) this.streams.b).write(new byte[]{});
            } catch (Exception ignored) {
            }
            ((OutputStream) this.streams.b).close();
            this.streams.b = null;
            this.streams.a = null;
        } catch (Exception e) {
            Log.trace(e);
            Log.logError(e);
            throw new MessageException(e.getMessage());
        } finally {
            try {
                if (streams != null && streams.b != null) ((OutputStream) streams.b).close();
                if (Bmp != null) {
                    Bmp.recycle();
                    Bmp = null;
                    System.gc();
                }
            } catch (Exception ignored) {
            }
            // Clearing ifs means a later stop() no longer tries to close it.
            this.ifs = null;
        }
    }

    /**
     * Sends countH rows from buffer as one raster image, trimmed on the right just past the last
     * black column.
     */
    public void PrintRow(int[] buffer, int countH) throws MessageException {
        final int w = Bmp.getWidth();
        if (w <= 0) return;
        int countRealW = 0; //фактическое количество точек в ширину

        try {
            for (int h = 0; h < countH; h++) {
                for (int x = 0; x < w; x++) {
                    int px = buffer[h * w + x];
                    if (isColorBlack(px)) {
                        //Расчёт ширины области
                        if (countRealW <= x) countRealW = x + 1;
                    }
                }
            }
            // The width is rounded up to whole bytes: a rightmost black pixel at x = 10 gives 11,
            // then 16 dots in 2 bytes. Bitmap widths here are multiples of 24, so the rounded
            // width never reads past the end of a row.
            countRealW = ((countRealW + 7) / 8 * 8);

            int countRealBytesW = (countRealW + 7) / 8;
            byte[] buf = new byte[countRealBytesW * countH];

            for (int h = 0; h < countH; h++) {
                for (int x = 0; x < countRealW; x++) {
                    // Each pixel shifts its byte left and sets bit 0 when black, so after eight
                    // pixels the leftmost one sits in the high bit.
                    buf[h * countRealBytesW + (x / 8)] = (byte) (buf[h * countRealBytesW + (x / 8)] << 1);
                    int px = buffer[h * w + x];
                    if (isColorBlack(px)) {
                        buf[h * countRealBytesW + (x / 8)] = (byte) (buf[h * countRealBytesW + (x / 8)] | 0x01);
                    }
                }
            }

            //команда GS v 0 — печать растрового изображения
            byte[] headerBuf = new byte[]{0x1D, 0x76, 48, 0, (byte) (countRealBytesW % 256), (byte) (countRealBytesW / 256), (byte) countH, 0};
            // The header above gives the width in bytes low byte first, then countH as the low
            // height byte with a high byte of 0, which is why a chunk must stay below 256 rows.
            ByteBuffer byteBuffer = ByteBuffer.allocate(headerBuf.length + buf.length + 3);
            byteBuffer.put(headerBuf);
            byteBuffer.put(buf);
            byteBuffer.put(new byte[]{});
            byte[] arr = byteBuffer.array();
            ((OutputStream) this.streams.b).write(arr);
        } catch (Exception e) {
            // сбой записи — сбой печати, если только канал не закрыл stop()
            if (!stop) throw new MessageException(e.getMessage());
        }
    }

    public m streams;
    /**
     * Written by stop() and read by the printing thread, hence volatile. Once it is true, write
     * failures are no longer reported as errors.
     */
    public volatile boolean stop;
    public Context context;

    public PrinterInterface ifs;
    /**
     * Rows per raster command; getCanvas also pads both bitmap sides to a multiple of it.
     */
    public int heightChunkMax;

    public EpsonEscPos203(Context context) {
        this.context = context;
        orientation = Orientation.Portrait;
        canvas = new FormCanvas(9);
        // rows a raster command carries; its height byte allows up to 255
        heightChunkMax = 24;
    }

    @Override
    public void SetOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public FormCanvas getCanvas() throws MessageException {
        try {
            //доклеиваем к размеру картинки размер, кратный целому числу heightChunkMax
            int width = 0, height = 0;
            // With heightChunkMax 24, 1624 pads to 68 * 24 = 1632 and 2233 pads to 94 * 24 = 2256.
            width = (int) (Math.ceil(1624.0F / this.heightChunkMax) * this.heightChunkMax);
            height = (int) (Math.ceil(2233.0F / this.heightChunkMax) * this.heightChunkMax);
            Bitmap t = null;
            FormCanvas g = canvas;
            switch (orientation) {
                case Portrait:
                    t = Bitmap.createBitmap(
                            width, //Width
                            height, //Height
                            Bitmap.Config.RGB_565); //Config
                    g.canvas.setMatrix(new Matrix());
                    g.canvas.setBitmap(t);
                    break;
                case Landscape:
                    t = Bitmap.createBitmap(
                            height, //Width
                            width, //Height
                            Bitmap.Config.RGB_565); //Config
                    g.canvas.setMatrix(new Matrix());
                    g.canvas.setBitmap(t);
                    break;
            }
            // 2.1145833 is 203 / 96, the inverse of the factor the drawing-size getters use, so
            // callers draw in the smaller units and fill the whole bitmap.
            g.canvas.scale(2.1145833F, 2.1145833F);
            // The bitmap starts white, so any area left undrawn counts as white and is skipped.
            t.eraseColor(Color.WHITE);
            // A bitmap that Print has not already freed is recycled before the new one takes its
            // place.
            if (Bmp != null) {
                Bmp.recycle();
                Bmp = null;
            }
            System.gc();
            Bmp = t;
            return g;
        } catch (Exception e) {
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public int getDrawingHeight() {
        // 2256 rows give 2256 * 96 / 203 = 1066 drawing units after truncation, and the 1632 width
        // gives 771.
        return (int) (Bmp.getHeight() * 96.0F / 203.0);
    }

    @Override
    public int getDrawingWidth() {
        return (int) (Bmp.getWidth() * 96.0F / 203.0);
    }

    @Override
    public int getHeightPx() {
        return Bmp.getHeight();
    }

    @Override
    public int getWidthPx() {
        return Bmp.getWidth();
    }

    /**
     * Feeds paper by l dots with ESC J. l is cast to one byte, so callers keep it at 255 or less.
     */
    public void printEmptyRow(int l) throws MessageException {
        try {
            //ESC J n — прогон бумаги на n точек
            byte[] cmd = new byte[]{0x1B, 0x4A, (byte) l};
            ((OutputStream) streams.b).write(cmd);
        } catch (Throwable e) {
            if (!stop) throw new MessageException(e.getMessage());
        }
    }

    public void resetPrinter() {
        // Returns at once when no streams are open, so it can be called before Print has
        // connected.
        if (streams == null || streams.b == null) return;
        try {
            //ESC @ — инициализация принтера
            ((OutputStream) streams.b).write(0x1B);
            ((OutputStream) streams.b).write(0x40);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void save(PrintAppPreferences pref) {
        pref.setPrinterDriver(this);
    }

    @Override
    public void stop() {
        // The flag is set before ifs is closed, so the printing thread treats the write failure
        // that closing causes as a stop, not as an error.
        stop = true;
        if (ifs != null) ifs.close(context);
    }

    public String toString() {
        return context.getString(R.string.epsonEscPos203);
    }

}
