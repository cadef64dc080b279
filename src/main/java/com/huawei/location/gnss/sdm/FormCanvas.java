package com.huawei.location.gnss.sdm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import ru.drarilix.print.form_render.Cell;

/**
 * The page canvas of the form printer: canvas is the android Canvas a page driver binds to its page,
 * paint the base Paint. drawCell draws one form cell (borders, then text, image or barcode) in
 * drawing units (96 dpi).
 */
public final class FormCanvas {
    public final int kind;
    public Canvas canvas;
    public Paint paint;

    public FormCanvas(int kind) {
        this.kind = kind;
        canvas = new Canvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setSubpixelText(true);
    }

    /** Splits text into lines that fit width: at line breaks, then between words (a long word is cut). */
    public static String[] BreakText(String text, Paint paint, int width) {
        ArrayList<String> lines = new ArrayList<>();
        if (text == null) text = "";
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (true) {
                int n = paint.breakText(rest, true, Math.max(width, 1), null);
                if (n >= rest.length()) {
                    lines.add(rest);
                    break;
                }
                if (n <= 0) n = 1;
                int sp = rest.lastIndexOf(' ', n);
                int cut = sp > 0 ? sp : n;
                lines.add(rest.substring(0, cut));
                rest = rest.substring(sp > 0 ? cut + 1 : cut);
            }
        }
        return lines.toArray(new String[0]);
    }

    public void drawCell(Cell cell, int w) throws WriterException {
        int h = cell.drawHeight > 0 ? cell.drawHeight : cell.Height;
        float pad = cell.FontSize * 1.5f / 10.0f;
        Paint line = new Paint(paint);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(1);
        if (cell.BorderLeft) canvas.drawLine(cell.X, cell.Y, cell.X, cell.Y + h, line);
        if (cell.BorderRight) canvas.drawLine(cell.X + w, cell.Y, cell.X + w, cell.Y + h, line);
        if (cell.BorderTop) canvas.drawLine(cell.X, cell.Y, cell.X + w, cell.Y, line);
        if (cell.BorderBottom) canvas.drawLine(cell.X, cell.Y + h, cell.X + w, cell.Y + h, line);
        canvas.save();
        canvas.clipRect(cell.X, cell.Y, cell.X + w, cell.Y + h);
        try {
            if (cell.barcode != 0) {
                if (cell.Value != null && !cell.Value.isEmpty()) drawBarcode(canvas, cell, w, h);
            } else if (cell.image != null) {
                drawImage(canvas, cell.image, cell, w, h);
            } else {
                drawText(canvas, paint, cell, w, h, pad);
            }
        } finally {
            canvas.restore();
        }
    }

    /** Offset of an item of size inner in outer space: LEFT at the start, CENTER centred, RIGHT at the end. */
    static float align(Paint.Align al, float outer, float inner) {
        if (al == Paint.Align.CENTER) return (outer - inner) / 2f;
        if (al == Paint.Align.RIGHT) return outer - inner;
        return 0;
    }

    void drawText(Canvas canvas, Paint base, Cell cell, int w, int h, float pad) {
        Paint tp = new Paint(base);
        if (cell.typeface != null) tp.setTypeface(cell.typeface);
        tp.setTextSize(cell.FontSize);
        Rect tr = new Rect();
        tp.getTextBounds("\u0440\u0419", 0, 2, tr);
        int lh = tr.height();
        String[] lines = BreakText(cell.Value, tp, (int) (w - pad - pad));
        float top = cell.Y + pad + align(cell.VAlign, h - pad - pad, lh * lines.length);
        for (int i = 0; i < lines.length; i++) {
            float tw = tp.measureText(lines[i]);
            float x = cell.X + pad + align(cell.HAlign, w - pad - pad, tw);
            // baseline: the glyph box top is -tr.top above it
            canvas.drawText(lines[i], x, top + i * lh - tr.top, tp);
        }
    }

    void drawImage(Canvas canvas, Drawable d, Cell cell, int w, int h) {
        float iw = Math.max(1, d.getIntrinsicWidth());
        float ih = Math.max(1, d.getIntrinsicHeight());
        float dw = iw, dh = ih;
        if (cell.scale == ImageView.ScaleType.FIT_XY) {
            dw = w;
            dh = h;
        } else if (cell.scale == ImageView.ScaleType.FIT_CENTER) {
            float k = Math.min(w / iw, h / ih);
            dw = iw * k;
            dh = ih * k;
        }
        int x = Math.round(cell.X + align(cell.HAlign, w, dw));
        int y = Math.round(cell.Y + align(cell.VAlign, h, dh));
        d.setBounds(x, y, Math.round(x + dw), Math.round(y + dh));
        d.draw(canvas);
    }

    /** Barcode types as the form parser numbers them: 1 Code128B, 2 QR, 3 DataMatrix, 4 EAN13, 5 EAN8. */
    static BarcodeFormat format(int type) {
        switch (type) {
            case 2: return BarcodeFormat.QR_CODE;
            case 3: return BarcodeFormat.DATA_MATRIX;
            case 4: return BarcodeFormat.EAN_13;
            case 5: return BarcodeFormat.EAN_8;
            default: return BarcodeFormat.CODE_128;
        }
    }

    void drawBarcode(Canvas canvas, Cell cell, int w, int h) throws WriterException {
        BarcodeFormat f = format(cell.barcode);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // the matrix comes at its smallest size; each module is then BarWidth units wide
        BitMatrix m = new MultiFormatWriter().encode(cell.Value, f, 1, 1, hints);
        int mod = Math.max(1, cell.BarWidth);
        boolean square = f == BarcodeFormat.QR_CODE || f == BarcodeFormat.DATA_MATRIX;
        if (square) mod = Math.max(mod, Math.min(w / Math.max(1, m.getWidth()), h / Math.max(1, m.getHeight())));
        int bw = m.getWidth() * mod;
        int bh = square ? m.getHeight() * mod : h;
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        float x0 = cell.X + align(cell.HAlign, w, bw);
        float y0 = cell.Y + align(cell.VAlign, h, bh);
        canvas.drawBitmap(bmp, null, new android.graphics.RectF(x0, y0, x0 + bw, y0 + bh), null);
        bmp.recycle();
    }
}
