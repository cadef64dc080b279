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

    public void drawCell(Cell a, int w) throws WriterException {
        int h = a.drawHeight > 0 ? a.drawHeight : a.Height;
        float pad = a.FontSize * 1.5f / 10.0f;
        Paint line = new Paint(paint);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(1);
        if (a.BorderLeft) canvas.drawLine(a.X, a.Y, a.X, a.Y + h, line);
        if (a.BorderRight) canvas.drawLine(a.X + w, a.Y, a.X + w, a.Y + h, line);
        if (a.BorderTop) canvas.drawLine(a.X, a.Y, a.X + w, a.Y, line);
        if (a.BorderBottom) canvas.drawLine(a.X, a.Y + h, a.X + w, a.Y + h, line);
        canvas.save();
        canvas.clipRect(a.X, a.Y, a.X + w, a.Y + h);
        try {
            if (a.barcode != 0) {
                if (a.Value != null && !a.Value.isEmpty()) drawBarcode(canvas, a, w, h);
            } else if (a.image != null) {
                drawImage(canvas, a.image, a, w, h);
            } else {
                drawText(canvas, paint, a, w, h, pad);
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

    void drawText(Canvas canvas, Paint base, Cell a, int w, int h, float pad) {
        Paint tp = new Paint(base);
        if (a.typeface != null) tp.setTypeface(a.typeface);
        tp.setTextSize(a.FontSize);
        Rect tr = new Rect();
        tp.getTextBounds("\u0440\u0419", 0, 2, tr);
        int lh = tr.height();
        String[] lines = BreakText(a.Value, tp, (int) (w - pad - pad));
        float top = a.Y + pad + align(a.VAlign, h - pad - pad, lh * lines.length);
        for (int i = 0; i < lines.length; i++) {
            float tw = tp.measureText(lines[i]);
            float x = a.X + pad + align(a.HAlign, w - pad - pad, tw);
            // baseline: the glyph box top is -tr.top above it
            canvas.drawText(lines[i], x, top + i * lh - tr.top, tp);
        }
    }

    void drawImage(Canvas canvas, Drawable d, Cell a, int w, int h) {
        float iw = Math.max(1, d.getIntrinsicWidth());
        float ih = Math.max(1, d.getIntrinsicHeight());
        float dw = iw, dh = ih;
        if (a.scale == ImageView.ScaleType.FIT_XY) {
            dw = w;
            dh = h;
        } else if (a.scale == ImageView.ScaleType.FIT_CENTER) {
            float k = Math.min(w / iw, h / ih);
            dw = iw * k;
            dh = ih * k;
        }
        int x = Math.round(a.X + align(a.HAlign, w, dw));
        int y = Math.round(a.Y + align(a.VAlign, h, dh));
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

    void drawBarcode(Canvas canvas, Cell a, int w, int h) throws WriterException {
        BarcodeFormat f = format(a.barcode);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // the matrix comes at its smallest size; each module is then BarWidth units wide
        BitMatrix m = new MultiFormatWriter().encode(a.Value, f, 1, 1, hints);
        int mod = Math.max(1, a.BarWidth);
        boolean square = f == BarcodeFormat.QR_CODE || f == BarcodeFormat.DATA_MATRIX;
        if (square) mod = Math.max(mod, Math.min(w / Math.max(1, m.getWidth()), h / Math.max(1, m.getHeight())));
        int bw = m.getWidth() * mod;
        int bh = square ? m.getHeight() * mod : h;
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        float x0 = a.X + align(a.HAlign, w, bw);
        float y0 = a.Y + align(a.VAlign, h, bh);
        canvas.drawBitmap(bmp, null, new android.graphics.RectF(x0, y0, x0 + bw, y0 + bh), null);
        bmp.recycle();
    }
}
