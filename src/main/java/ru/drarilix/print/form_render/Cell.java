/*
 * Plain mutable data holder for one cell of a printed form: position and size, text and value,
 * borders, alignment, font, number format, and an optional barcode or image. Every field is public
 * and starts at the default set here.
 */
package ru.drarilix.print.form_render;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.text.DecimalFormat;

public final class Cell {
	/** Barcode kinds of the form; barcode holds ordinal + 1, 0 for none. */
	public enum BarcodeType { Code128B, QR, DataMatrix, EAN13, EAN8 }

	public int X;
	public int Y;
	public int Width=0;
	public int Height=0;
	public int drawHeight=0;
	public String Text="";
	public String Value="";
	public boolean BorderLeft=false;
	public boolean BorderTop=false;
	public boolean BorderRight=false;
	public boolean BorderBottom=false;
	public Paint.Align HAlign=Paint.Align.LEFT;
	public Paint.Align VAlign=Paint.Align.RIGHT;
	/**
	 * Columns the cell covers; the default of 1 means a single column.
	 */
	public int ColSpan=1;
	public int FontSize=12;
	public Typeface typeface=null;
	public DecimalFormat format=null;
	public boolean isExpression=false;
	public boolean showZero=true;
	public int BarWidth=1;
	public int barcode;
	public ImageView.ScaleType scale=ImageView.ScaleType.CENTER;
	public Drawable image;
	public String InWords="";
}
