/*
 * Turns one Section element of an XML form into rows of positioned cells, then lays those cells
 * out and draws them onto a FormCanvas. parseFormSection reads the section font, its condition,
 * the Column widths and the Row elements, converting millimetre sizes to pixels, and stores the
 * result in rows and estimatedHeight. Render reads rows, so it must be called after parsing.
 * Render evaluates row conditions and expression cells through the ExpressionEvaluator, formats
 * numbers or spells them in words with formatNumberInWords, grows each row to fit its tallest cell
 * and then draws the cells. Cell objects are shared state: each Render call overwrites their
 * Value, X, Y and drawHeight.
 */
package ru.drarilix.print.form_render;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Base64InputStream;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.huawei.location.gnss.sdm.FormCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.MessageException;
import ru.drarilix.common.RuEnDecimalFormat;
import ru.drarilix.print.international.InternationalNumberWords;
import ru.drarilix.print.international.KirgizNumberWords;
import ru.drarilix.print.international.TajikNumberWords;

public final class PrintSection {

	/**
	 * Spells an int using the word tables of livewords, reading digits from the least significant
	 * upward; male sets the gender of the lowest triplet and tocap capitalises the first letter.
	 * Each step prepends its words, so the result is built right to left and can hold double
	 * spaces and a trailing space. Negative input skips the loop and returns an empty string.
	 */
	public static String formatNumberInWords(InternationalNumberWords livewords, int nX, boolean male, boolean tocap) {

		String strOut;
		// Zero has its own word, because the digit loop below would produce nothing for it.
		if (nX == 0) {
			strOut = livewords.getZeroName();
			if (tocap) {
				strOut = strOut.substring(0, 1).toUpperCase() + strOut.substring(1);
			}
		} else {
			strOut = "";
			// Scale names and gender are indexed by triplet (nPos / 3); number words are indexed
			// by place within the triplet (0 units, 1 tens, 2 hundreds, 3 for ten to nineteen) and
			// then by digit.
			boolean[] places_male = livewords.getTripletMale();
			String[][] DecimalNames_TR = livewords.getTripletNames();
			String[][] Under1000Words_male = livewords.getNumWordsMale();
			String[][] Under1000Words_female = livewords.getNumWordsFemale();
			boolean g = male;
			int preval = 0;
			int nPos = 0;
			while (nX > 0) {
				// From the thousands triplet upward, the gender comes from that triplet's scale
				// word rather than from the caller's flag.
				if (nPos >= 3)
					g = places_male[nPos / 3];

				int intCurrentDigit = (nX % 10);

				int intCurrentDecimal = nPos % 3;
				// The scale word is added at the units place of each triplet, but not for an
				// all-zero triplet above the lowest; e.g. for 1000000 the thousands triplet is
				// 000, so no thousands word is added.
				if (intCurrentDecimal == 0 && (nPos == 0 || nX % 1000 != 0)) {
					int ost = nX % 100;
					// For 10 to 19 the scale word uses index 0 instead of the last digit, so 12
					// takes DecimalNames_TR[0][0] rather than [0][2].
					if (intCurrentDecimal == 0 && ost >= 10 && ost <= 19) {
						strOut = DecimalNames_TR[nPos / 3][0] + "  " + strOut;
					} else {
						strOut = DecimalNames_TR[nPos / 3][intCurrentDigit] + "  " + strOut;
					}
				}

				if (intCurrentDecimal == 0) {
					int ost = nX % 100;
					if (intCurrentDecimal == 0 && ost >= 10 && ost <= 19) {
						//не учитываем единицы
					} else {
						String s = "";
						if (g) {
							s = Under1000Words_male[intCurrentDecimal][intCurrentDigit];
						} else {
							s = Under1000Words_female[intCurrentDecimal][intCurrentDigit];
						}
						strOut = s + " " + strOut;
					}
				} else if (intCurrentDecimal == 1 && intCurrentDigit == 1) {
					String s = "";
					if (g) {
						s = Under1000Words_male[3][preval];
					} else {
						s = Under1000Words_female[3][preval];
					}
					strOut = s + " " +  strOut;
				} else {
					String s = "";
					if (g) {
						s = Under1000Words_male[intCurrentDecimal][intCurrentDigit];
					} else {
						s = Under1000Words_female[intCurrentDecimal][intCurrentDigit];
					}
					strOut = s + " " + strOut;
				}

				// preval is saved after the digit is consumed, so the following tens step can see
				// the units digit.
				nX = nX / 10;
				preval = intCurrentDigit;
				nPos++;
			}

			// Results of two characters or fewer are not capitalised.
			if (tocap && strOut.length() > 2) {
				strOut = strOut.substring(0, 1).toUpperCase() + strOut.substring(1);
			}
		}

		return strOut;
	}

	/**
	 * One printed line of the section. An empty condition means the row is always shown. cells has
	 * one slot per Column, and slots stay null when a row has fewer cells than columns or spans
	 * columns.
	 */
	public static final class Row {

		public String condition;
		public Cell[] cells;
	}

	/**
	 * Holds the section's Condition attribute text and is not set when the attribute is absent.
	 */
	public String condition;
	/**
	 * Sum of the parsed row heights, before any text is measured; Render can lay out taller rows.
	 */
	public int estimatedHeight;		// estimated height in pixels
	/**
	 * Carries the section font; its text size is the fallback for cells with no valid FontSize.
	 */
	public Paint defaultPaint;
	public ArrayList<Row> rows;

	/**
	 * Build print section from Section node of form file
	 *
	 * @param node the section node of form file
	 */

	public final void parseFormSection(Node node, Locale locale) throws MessageException {

		// English-locale parsing keeps the dot as the decimal separator whatever the device locale
		// is, so "3.5" parses as 3.5.
		NumberFormat dotFormat = NumberFormat.getInstance(Locale.ENGLISH);

		// default values and properties

		estimatedHeight = 0;

		// set default paint for section
		defaultPaint = new Paint();
		defaultPaint.setColor(Color.BLACK);

		// Bold is read first because the family branches below need it; a bold section with no
		// family falls back to bold sans serif.
		boolean bold = false;
		NamedNodeMap attrs = node.getAttributes();
		Node a;
		if ((a = attrs.getNamedItem("FontStyle")) != null) {
			final String fs = a.getNodeValue();
			if (fs.equals("Bold"))
				bold = true;
		}
		if ((a = attrs.getNamedItem("FontFamily")) != null) {
			final String ff = a.getNodeValue();
			if (ff.equals("GenericSansSerif"))
				defaultPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
			else if (ff.equals("GenericSerif"))
				defaultPaint.setTypeface(Typeface.create(Typeface.SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
			else if (ff.equals("GenericMonospace"))
				defaultPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL));
		} else if (bold) {
			defaultPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}
		if ((a = attrs.getNamedItem("FontSize")) != null) {
			try {
				// Sizes are in millimetres, and multiplying by 3.7795277 (96 / 25.4) gives pixels
				// at 96 dots per inch, so 4 mm becomes about 15.1 px. An unparsable value keeps
				// the Paint default.
				defaultPaint.setTextSize(dotFormat.parse(a.getNodeValue()).floatValue() * 3.7795277f);
			} catch (Exception e) {
				// ignore error
			}
		}
		if ((a = attrs.getNamedItem("Condition")) != null) {
			try {
				this.condition = a.getNodeValue();
			} catch (Exception e) {
				// ignore error
			}
		}

				// build a list of columns from Column nodes
				ArrayList<Integer> al = new ArrayList<Integer>();
				NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
				NodeList children = node.getChildNodes();
				// Column elements must come first, because the scan stops at the first other
				// element. A missing Width throws, and an unparsable one gives a zero-width
				// column; e.g. Width 10 becomes round(37.8) = 38 px.
				for (int i = 0, n = children.getLength(); i < n; i++) {
					Node child = children.item(i);
					if (child.getNodeType() != Node.ELEMENT_NODE)
						continue;
					if (!child.getNodeName().equals("Column"))
						break;
					a = child.getAttributes().getNamedItem("Width");
					if (a == null)
						throw new MessageException("Column width is not set");
					try {
						int mms = Math.round(format.parse(a.getNodeValue()).floatValue() * 3.7795277f);
						al.add(mms);
					} catch (ParseException pe) {
						al.add(0);
					}
				}
				// cols fixes the number of cell slots in every row.
				Integer[] cols = new Integer[al.size()];
				al.toArray(cols);

				// build array of rows and attach columns
				ArrayList<Row> rows = new ArrayList<Row>();
				// Walks the same child list again, taking only Row elements. A missing Height
				// throws MessageException, and an unparsable one leaves the height at 0.
				for (int i = 0, n = children.getLength(); i < n; i++) {
					Node child = children.item(i);
					if (child.getNodeType() != Node.ELEMENT_NODE)
						continue;
					if (!child.getNodeName().equals("Row"))
						continue;
					
					Row r = new Row();
					r.condition = "";

					int height = 0;
					Node a2;
					NumberFormat format2 = NumberFormat.getInstance(Locale.ENGLISH);
					if ((a2 = child.getAttributes().getNamedItem("Height")) == null)
						throw new MessageException("Row height is not set");
					try {
						height = Math.round(format2.parse(a2.getNodeValue()).floatValue() * 3.7795277f);
					} catch (ParseException pe) {
						// ignore
					}
					if ((a2 = child.getAttributes().getNamedItem("Condition")) != null) {
						r.condition = a2.getNodeValue();
					}

					r.cells = new Cell[cols.length];
					// x accumulates each cell's left edge, while col tracks the next unused column
					// and runs ahead of cellIndex when cells span columns.
					int col = 0;
					int x = 0;
					int cellIndex = 0;
					NamedNodeMap cellAttrs;
					NamedNodeMap attrs2;
					// Every element child counts as a cell whatever its name; a row must not hold
					// more cells or spanned columns than there are Column elements.
					for (int j = 0, m = child.getChildNodes().getLength(); j < m; j++) {
						Node child2 = child.getChildNodes().item(j);
						if (child2.getNodeType() != Node.ELEMENT_NODE)
							continue;
						cellAttrs = child2.getAttributes();
						attrs2 = cellAttrs;
						NumberFormat format3 = NumberFormat.getInstance(Locale.ENGLISH);
						Cell cur = new Cell();

						if ((a2 = attrs2.getNamedItem("Text")) != null)
							cur.Text = a2.getNodeValue();

						if ((a2 = attrs2.getNamedItem("LabelType")) != null) {
							if (a2.getNodeValue().equals("Expression")) {
								cur.isExpression = true;

								// FixPrecision, MaxPrecision and InWords each replace cur.format,
								// so the last one present (InWords) wins. A non-numeric precision
								// throws NumberFormatException out of this method. FixPrecision 2
								// prints 5 as 5.00 in an English locale, while MaxPrecision 2
								// prints it as 5.
								if ((a2 = attrs2.getNamedItem("FixPrecision")) != null) {
									DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
									if (df == null) df = new RuEnDecimalFormat();
									int digits = Integer.parseInt(a2.getNodeValue());
									df.setMaximumFractionDigits(digits);
									df.setMinimumFractionDigits(digits);
									cur.format = df;
								}
								if ((a2 = attrs2.getNamedItem("MaxPrecision")) != null) {
									DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
									if (df == null) df = new RuEnDecimalFormat();
									int digits = Integer.parseInt(a2.getNodeValue());
									df.setMaximumFractionDigits(digits);
									df.setMinimumFractionDigits(0);
									cur.format = df;
								}
								// showZero is turned off only by "false" in any letter case or by
								// "0"; when it is off, a zero value prints as empty text.
								if ((a2 = attrs2.getNamedItem("ShowZero")) != null) {
									if (a2.getNodeValue().toLowerCase().equals("false") || a2.getNodeValue().equals("0"))
										cur.showZero = false;
								}
								if ((a2 = attrs2.getNamedItem("InWords")) != null) {
									DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
									if (df == null) df = new RuEnDecimalFormat();
									int digits = 3;
									df.setMaximumFractionDigits(digits);
									df.setMinimumFractionDigits(0);
									cur.format = df;
									cur.InWords = a2.getNodeValue();
								}
							}
						}
						if ((a2 = attrs2.getNamedItem("Barcode")) != null) {
							try {
								// The enum position plus one is stored so that 0 can mean no
								// barcode; an unknown name falls back to 1, the first type.
								cur.barcode = Cell.BarcodeType.valueOf(a2.getNodeValue()).ordinal() + 1;
							} catch (Exception ignored) {
								cur.barcode = 1;
							}
							// BarWidth is taken as a plain number and is not converted from
							// millimetres.
							if ((a2 = attrs2.getNamedItem("BarWidth")) != null) {
								try {
									cur.BarWidth = Math.round(format3.parse(a2.getNodeValue()).floatValue());
								} catch (ParseException pe) {
									// ignore
								}
							}
						}
						// Support for data-uri encoded images
						if (attrs2.getNamedItem("Image") != null) {
							Node a5 = attrs2.getNamedItem("Image");
							InputStream stream = null;
							String v;
							try {
								v = a5.getNodeValue();
								// The substring offsets are the lengths of each data-URI prefix
								// (22 for png, 23 for jpeg and webp, 26 for svg+xml), which leaves
								// only the Base64 payload for Base64InputStream to decode as the
								// Drawable reads it. Other image types leave stream null, and no
								// image is set.
								if (v.startsWith("data:image/")) {
									ByteArrayInputStream img_data = null;
									if (v.startsWith("data:image/png;base64,")) {
										img_data = new ByteArrayInputStream(v.substring(22).getBytes("UTF-8"));
									} else if (v.startsWith("data:image/jpeg;base64,") ||
											v.startsWith("data:image/webp;base64,")) {
										img_data = new ByteArrayInputStream(v.substring(23).getBytes("UTF-8"));
									} else if (v.startsWith("data:image/svg+xml;base64,")) {
										img_data = new ByteArrayInputStream(v.substring(26).getBytes("UTF-8"));
									}
									if (img_data != null) {
										stream = new Base64InputStream(img_data, Base64.DEFAULT);
									}
								} else {
									// Any other value is treated as a URL and fetched only over
									// http or https. A malformed URL or failed load is swallowed,
									// and the cell then has no image.
									URL url = new URL(v);
									String protocol = url.getProtocol();
									if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
										stream = (InputStream) url.getContent();
									}
								}
								if (stream != null) {
									cur.image = Drawable.createFromStream(stream, "");
								}
							} catch (Exception ignored) {
							} finally {
								// Closes the stream whether or not decoding worked.
								if (stream != null) {
									try {
										stream.close();
									} catch (Exception ignored) {
									}
								}
							}

							// Scale defaults to CENTER, and unknown values keep that default.
							cur.scale = ImageView.ScaleType.CENTER;
							if ((a5 = attrs2.getNamedItem("Scale")) != null) {
								if (a5.getNodeValue().equals("None")) {
									cur.scale = ImageView.ScaleType.CENTER;
								} else if (a5.getNodeValue().equals("Fill")) {
									cur.scale = ImageView.ScaleType.FIT_XY;
								} else if (a5.getNodeValue().equals("Fit")) {
									cur.scale = ImageView.ScaleType.FIT_CENTER;
								}
							}
						}
						if ((a2 = attrs2.getNamedItem("FontSize")) != null) {
							try {
								// Cell sizes use the same millimetre-to-pixel factor. A missing or
								// unparsable size takes the section Paint size, which is already
								// in pixels, truncated to int.
								cur.FontSize = Math.round(format3.parse(a2.getNodeValue()).floatValue() * 3.7795277f);
							} catch (ParseException pe) {
								cur.FontSize = (int) defaultPaint.getTextSize();
							}
						} else {
							cur.FontSize = (int) defaultPaint.getTextSize();
						}

						boolean cellBold = false;
						// Follows the section font rules. Without FontStyle or FontFamily,
						// cur.typeface stays null, and the measuring step in Render then keeps the
						// canvas paint's typeface.
						if ((a2 = attrs2.getNamedItem("FontStyle")) != null) {
							final String fs = a2.getNodeValue();
							if (fs.equals("Bold"))
								cellBold = true;
						}
						if ((a2 = attrs2.getNamedItem("FontFamily")) != null) {
							final String ff = a2.getNodeValue();
							if (ff.equals("GenericSansSerif"))
								cur.typeface = Typeface.create(Typeface.SANS_SERIF, cellBold ? Typeface.BOLD : Typeface.NORMAL);
							else if (ff.equals("GenericSerif"))
								cur.typeface = Typeface.create(Typeface.SERIF, cellBold ? Typeface.BOLD : Typeface.NORMAL);
							else if (ff.equals("GenericMonospace"))
								cur.typeface = Typeface.create(Typeface.MONOSPACE, cellBold ? Typeface.BOLD : Typeface.NORMAL);
						} else if (cellBold) {
							cur.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
						}
						// A non-numeric ColSpan throws NumberFormatException.
						if ((a2 = attrs2.getNamedItem("ColSpan")) != null)
							cur.ColSpan = Integer.parseInt(a2.getNodeValue());

						// Each border flag depends only on the attribute being present, so
						// BorderLeft="false" still sets it.
						if ((a2 = attrs2.getNamedItem("BorderLeft")) != null)
							cur.BorderLeft = true;

						if ((a2 = attrs2.getNamedItem("BorderRight")) != null)
							cur.BorderRight = true;

						if ((a2 = attrs2.getNamedItem("BorderTop")) != null)
							cur.BorderTop = true;

						if ((a2 = attrs2.getNamedItem("BorderBottom")) != null)
							cur.BorderBottom = true;

						if ((a2 = attrs2.getNamedItem("Align")) != null) {
							final String algn = a2.getNodeValue();
							// VAlign reuses Paint.Align values, with LEFT standing for top, CENTER
							// for middle and RIGHT for bottom. Matching uses contains, so a value
							// such as TopLeft sets both axes, and missing words leave the Cell
							// defaults.
							if (algn.contains("Top"))
								cur.VAlign = Paint.Align.LEFT;
							else if (algn.contains("Middle"))
								cur.VAlign = Paint.Align.CENTER;
							else if (algn.contains("Bottom"))
								cur.VAlign = Paint.Align.RIGHT;
							if (algn.contains("Left"))
								cur.HAlign = Paint.Align.LEFT;
							else if (algn.contains("Center"))
								cur.HAlign = Paint.Align.CENTER;
							else if (algn.contains("Right"))
								cur.HAlign = Paint.Align.RIGHT;
						}

						// Height is the row's parsed height; Y is filled in once all rows are
						// built.
						cur.X = x;
						cur.Height = height;
						cur.Width = cols[col];

						// A ColSpan below 1 counts as one column.
						if (cur.ColSpan < 1)
							cur.ColSpan = 1;
						r.cells[cellIndex] = cur;

						// add width of following column for ColSpan > 1
						col = col + 1;
						// Width grows by each spanned column, and ColSpan then returns to 1
						// because the width already covers the span. With columns 38, 19 and 19
						// and ColSpan 2 on the first cell, its width is 57 and the next cell
						// starts at x = 57.
						for (int k = 1; k < cur.ColSpan; k++) {
							cur.Width = cur.Width + cols[col];
							col = col + 1;
						}
						cur.ColSpan = 1;
						x += cur.Width;
						cellIndex++;
					}
					rows.add(r);
				}

				// Fill Y coordinates for rows
				int y = 0;
				// Each row's top is the sum of the earlier rows' heights, taken from the first
				// cell because all cells of a row share the parsed height; a row whose first slot
				// is null adds nothing.
				for (Row r : rows) {
					for (Cell cell : r.cells) {
						if (cell == null)
							continue;
						cell.Y = y;
					}
					if (r.cells.length > 0 && r.cells[0] != null)
						y += r.cells[0].Height;
				}

				this.rows = rows;

				// Calculate section height in pixels
				int iHeight = 0;
				for (Row r : rows) {
					if (r.cells.length == 0 || r.cells[0] == null)
						continue;
					iHeight += r.cells[0].Height;
				}
				estimatedHeight = iHeight;
			}

	/**
	 * Lays out and draws the rows starting at yOffset. Rows hidden by their condition take no
	 * space. A row's height starts from its first cell's Height and only grows to fit the tallest
	 * measured cell.
	 */
	public final int Render(FormCanvas fb, ExpressionEvaluator evaluator, int yOffset, Locale locale) throws WriterException {

		int rowsCount = rows.size();
		if (rowsCount == 0)
			return 0;
		int y = yOffset;

		// Evaluated values are parsed with this format, and a value that fails to parse counts as
		// 0.
		RuEnDecimalFormat format = new RuEnDecimalFormat();
		InternationalNumberWords livewords;

		// Get the Language
		String language = locale.getLanguage();

		// Chooses the number-words tables by the locale's language code, with a fallback for any
		// code not listed.
		if (locale.getLanguage().equals("uk")) {
			// Ukrainian language definition
			livewords = new KirgizNumberWords(2);
		} else {
			if (language.equals("lt")) {
				// Lithuanian language definition
				livewords = new TajikNumberWords(1);
			} else {
				if (language.equals("en")) {
					// English language definition
					livewords = new TajikNumberWords(2);
				} else {
					if (language.equals("az")) {
						// Azeri language definition
						livewords = new TajikNumberWords(3);
					} else {
						if (language.equals("be")) {
							// Belorussian language definition
							livewords = new KirgizNumberWords(1);
						} else {
							if (language.equals("kk")) {
								// Kazachian language definition
								livewords = new TajikNumberWords(4);
							} else {
								if (language.equals("ky")) {
									// Kyrgyz language definition
									livewords = new KirgizNumberWords(0);
								} else {
									if (language.equals("tg")) {
										// Tadzhik language definition
										livewords = new TajikNumberWords(0);
									} else {
										livewords = new KirgizNumberWords(1);
									}
								}
							}
						}
					}
				}
			}
		}

		// Every row has as many cells as there are Column elements, so the first row's length
		// serves for all rows.
		int colsCount = rows.get(0).cells.length;

		if (colsCount > 0) {
			// Calculate rows height's
			for (int i = 0; i < rowsCount; i++) {
				Row r = rows.get(i);
				// A row with an empty condition is always shown; otherwise a result of empty text
				// or "0" hides the row, and any other text shows it.
				if (!r.condition.isEmpty()) {
					String cond = evaluator.evaluate(r.condition);
					if (cond.isEmpty() || cond.equals("0"))
						continue;
				}
				int rowHeight = r.cells[0] == null ? 0 : r.cells[0].Height;
				// height for each cell
				for (int j = 0; j < colsCount; j++) {
					Cell a = r.cells[j];
					if (a == null)
						continue;

					// Value is rebuilt from Text on every render, so values from an earlier call
					// are overwritten.
					if (a.isExpression) {
						String value = evaluator.evaluate(a.Text);
						a.Value = value;
						// With a format set, a zero value prints as empty text unless showZero is
						// set; e.g. "0" with ShowZero="false" gives "".
						if (a.format != null) {
							double dl = 0;
							try {
								Number n = format.parse(value);
								dl = n.doubleValue();
							} catch (Exception e) {
								// ignore errors
							}
							if (a.showZero || dl != 0)
								a.Value = a.format.format(dl);
							else
								a.Value = "";
						}
						if (a.InWords.length() > 0) {
							double dl = 0;
							try {
								Number n = format.parse(value);
								dl = n.doubleValue();
							} catch (Exception e) {
								// ignore errors
							}
							if (a.InWords.equals("Sum")) {
								String strCurrencyX, strSubCurrencyX;

								strCurrencyX = "";
								strSubCurrencyX = "";
								// Get Currency names
								String[] tripletCurrencies = livewords.getCurrency();
								String[] tripletSubCurrencies = livewords.getSubCurrency();

								// The amount is rounded to minor units once and then split into
								// the whole and minor parts; the sign is not spelled.
								long cents = Math.round(Math.abs(dl) * 100);
								// For example, 12.34 gives 1234 minor units, so 12 whole and 34
								// minor. Each currency word is chosen by the last digit, or by
								// index 0 for 10 to 19, so 12 takes tripletCurrencies[0] and 34
								// takes tripletSubCurrencies[4].
								int iS1 = (int) (cents / 100);
								strCurrencyX = strCurrencyX + formatNumberInWords(livewords, iS1, livewords.isCurrenyMale(), false);
								int ost = iS1 % 100;
								if (ost >= 10 && ost <= 19) {
									strCurrencyX = strCurrencyX + " " + tripletCurrencies[0];
								} else {
									strCurrencyX = strCurrencyX + " " + tripletCurrencies[iS1 % 10];
								}

								int iSub = (int) (cents % 100);
								strSubCurrencyX = formatNumberInWords(livewords, iSub, livewords.isSubCurrenyMale(), false);
								ost = iSub % 100;
								if (ost >= 10 && ost <= 19) {
									// The whole-unit text is folded into this string, so
									// strSubCurrencyX ends up holding the full phrase.
									strSubCurrencyX = strCurrencyX + " " + strSubCurrencyX + " " + tripletSubCurrencies[0];
								} else {
									strSubCurrencyX = strCurrencyX + " " + strSubCurrencyX + " " + tripletSubCurrencies[iSub % 10];
								}
								strSubCurrencyX = strSubCurrencyX.trim();
								// Repeated replacement collapses runs of spaces, including the
								// double spaces that formatNumberInWords puts after scale words.
								while (strSubCurrencyX.indexOf("  ") >= 0) {
									strSubCurrencyX = strSubCurrencyX.replace("  ", " ");
								}
								strCurrencyX = strSubCurrencyX;
								if (strCurrencyX.length() > 2) {
									strCurrencyX = strCurrencyX.substring(0, 1).toUpperCase() + strCurrencyX.substring(1);
								}

								a.Value = strCurrencyX;
							} else if (a.InWords.equals("NumberMale")) {
								// The cast truncates toward zero, so 7.9 is spelled as 7, and
								// negative values give empty text.
								a.Value = formatNumberInWords(livewords, (int) dl, true, true);
							} else if (a.InWords.equals("NumberFemale")) {
								a.Value = formatNumberInWords(livewords, (int) dl, false, true);
							}
						}
					} else {
						a.Value = a.Text;
					}
					int h = 0;

					// w covers this cell plus the following cells inside its ColSpan, bounded by
					// the column count.
					int w = a.Width;
					if (a.ColSpan > 1) {
						for (int j1 = j + 1; j1 < j + a.ColSpan && j1 < colsCount; j1++) {
							if (r.cells[j1] != null)
								w += r.cells[j1].Width;
						}
					}
					// Barcodes get a fixed 23 px height, and images get their intrinsic height
					// with a minimum of 1.
					if (a.barcode != 0) {
						h = 23;
					} else if (a.image != null) {
						h = Math.max(1, a.image.getIntrinsicHeight());
					} else {
						// Pads each side by 15% of the font size and multiplies the bounds height
						// of a two-letter sample by the number of lines that BreakText produces at
						// the width minus both pads. With FontSize 40 and width 100, the pad is 6
						// and the wrap width 88, so 3 lines of 30 px give 90 + 12 = 102.
						float pad = a.FontSize * 1.5f / 10.0f;
						// Setting the typeface and size on the copy leaves fb.paint unchanged for
						// other cells.
						Paint tp = new Paint(fb.paint); // copy of the base paint
						if (a.typeface != null) tp.setTypeface(a.typeface);
						tp.setTextSize(a.FontSize);
						Rect tr = new Rect();
						tp.getTextBounds("\u0440\u0419", 0, 2, tr);
						h = (int) (tr.height() * FormCanvas.BreakText(a.Value, tp, (int) (w - pad - pad)).length
								+ pad + pad);
					}
					if (rowHeight < h)
						rowHeight = h;
				}
				// Places the cells from the left edge at this row's y, and drawHeight carries the
				// grown height through to drawing.
				int x = 0;
				for (int j = 0; j < colsCount; j++) {
					Cell a = r.cells[j];
					if (a == null)
						continue;
					a.Y = y;
					a.X = x;
					a.drawHeight = rowHeight;
					x += a.Width;
				}
				// y advances only for shown rows, so hidden rows leave no gap.
				y += rowHeight;
			}
		}

		for (Row r : rows) {
			// The condition is evaluated again in the drawing pass, and it must give the same
			// answer as in the layout pass for the drawn rows to match the positions set above.
			if (!r.condition.isEmpty()) {
				String cond = evaluator.evaluate(r.condition);
				if (cond.isEmpty() || cond.equals("0"))
					continue;
			}
			for (int j = 0; j < colsCount; j++) {
				Cell a = r.cells[j];
				if (a == null)
					continue;

				int w = a.Width;
				if (a.ColSpan > 1) {
					for (int j1 = j + 1; j1 < j + a.ColSpan && j1 < colsCount; j1++) {
						if (r.cells[j1] != null)
							w += r.cells[j1].Width;
					}
				}
				// drawCell gets the same spanned width that was used to measure the cell.
				fb.drawCell(a, w);
			}
		}
		// The returned value is the vertical space used by the rows that were laid out, measured
		// from yOffset.
		return y - yOffset;
	}
}
