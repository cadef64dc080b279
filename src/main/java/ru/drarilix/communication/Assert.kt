/*
 * Collects static helpers on an abstract class's companion object: packing two floats into a Long,
 * Base64 conversion that turns failures into UcsException 1005, TextView and Typeface adjustments
 * that branch on the Android version, and SQLite upgrade steps. Most steps open the database named
 * by DatabaseParams, run fixed statements without a transaction, and close it in finally. Later
 * steps alter tables that earlier ones create, so the steps must run in version order. Steps up to
 * updateDb54To55 log and swallow errors, while the SQL in the updateDbToN steps lets errors reach
 * the caller. updatePrinterSetting and updatePrinterInterfaceName rewrite stored printer class
 * names for updateDb54To55.
 */
package ru.drarilix.communication

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Layout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.ActionMode
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.text.PrecomputedTextCompat
import androidx.core.util.Preconditions
import androidx.core.widget.TextViewCompat

import com.huawei.wisesecurity.ucs.common.exception.UcsException

import java.io.File
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.Metadata.Table
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.io.PrinterFileInterface
import ru.drarilix.print.printer_driver.ImagePrinter
import ru.drarilix.print.printer_driver.PdfPrinter
import ru.belrorex.database.Metadata

abstract class Assert {
	/**
	 * Subclasses implement this. The declared result allows null elements, so callers must handle
	 * them.
	 */
	abstract fun clean(account: String, housekeepingFillers: List<String>): List<String?>

	companion object {

		// @JvmField exposes this to Java as a plain static field with no accessors. It starts null
		// and nothing in this class assigns it, so readers must handle null.
		@JvmField
		var _arrowDropDown: ImageVector? = null

		// Packs two floats into one Long by their raw IEEE 754 bits: width goes in the upper 32
		// bits and height in the lower 32. Example: Size(1f, 2f) gives width bits 0x3F800000 and
		// height bits 0x40000000, so the result is 0x3F80000040000000. Taking the high and low
		// halves back through Float.fromBits reverses it.
		@JvmStatic
		fun Size(width: Float, height: Float): Long {
			val widthBits = width.toRawBits()
			val heightBits = height.toRawBits()
			// The mask is needed because Int.toLong sign-extends. A negative height such as -1f
			// has raw bits 0xBF800000, which is a negative Int. Without the mask its sign bits
			// would fill the upper half and wipe out the width.
			return (widthBits.toLong() shl 32) or (heightBits.toLong() and 0xffffffffL)
		}

		// Decodes with the caller's android.util.Base64 flags. A null input gives an empty array
		// instead of an error. Any exception from the decoder, such as bad padding or an illegal
		// character, is replaced by UcsException with code 1005, and the original exception is not
		// attached as its cause.
		@JvmStatic
		@Throws(UcsException::class)
		fun base64Decode(flags: Int, base64: String?): ByteArray {
			if (base64 == null) return ByteArray(0)
			try {
				return Base64.decode(base64, flags)
			} catch (e: Exception) {
				throw UcsException(
					1005L,
					"base64 decode error"
				)
			}
		}

		// Same contract as base64Decode, but it always uses Base64.DEFAULT and reads the bytes as
		// UTF-8, and null gives the empty string. Bytes that are not valid UTF-8 do not raise
		// here, because the String constructor replaces them with U+FFFD. Only decoding errors
		// become UcsException 1005.
		@JvmStatic
		@Throws(UcsException::class)
		fun base64DecodeToString(base64: String?): String {
			if (base64 == null) return ""
			try {
				return String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8)
			} catch (e: Exception) {
				throw UcsException(
					1005L,
					"base64 decode to string error"
				)
			}
		}

		// Unlike the decode helpers, a null input is an error here rather than an empty result: it
		// throws UcsException 1005 before the encoder runs. The flags go straight to
		// Base64.encodeToString. For example, NO_WRAP leaves out the line breaks that DEFAULT
		// inserts every 76 output characters.
		@JvmStatic
		@Throws(UcsException::class)
		fun base64EncodeToString(data: ByteArray?, flags: Int): String {
			if (data == null) throw UcsException(
				1005L,
				"base64 encodeToString error: data is null"
			)
			try {
				return Base64.encodeToString(data, flags)
			} catch (e: Exception) {
				throw UcsException(
					1005L,
					"base64 encodeToString error"
				)
			}
		}

		// Builds the PrecomputedTextCompat.Params that match how the TextView lays out text, so
		// text precomputed with them fits the view. From Android P the view reports its own params
		// and they are wrapped as they are. Below P the break strategy, hyphenation frequency and
		// direction heuristic are rebuilt one by one from the view's state.
		@JvmStatic
		@SuppressLint("NewApi")
		fun getTextMetricsParams(textView: TextView): PrecomputedTextCompat.Params {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				return PrecomputedTextCompat.Params(
					textView.textMetricsParams
				)
			}
			// Zero equals BREAK_STRATEGY_SIMPLE and HYPHENATION_FREQUENCY_NONE. These values are
			// kept below Android M, where TextView has neither property.
			var breakStrategy = 0
			var hyphenationFrequency = 0
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
				hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL
			}
			var helper: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
			// On M and later the view's own settings replace the defaults assigned just above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				breakStrategy = textView.breakStrategy
				hyphenationFrequency = textView.hyphenationFrequency
			}
			// The heuristic is chosen in this order: a password field is always LTR, then the
			// phone-input case, then the view's textDirection attribute.
			helper = if (textView.transformationMethod is PasswordTransformationMethod) {
				TextDirectionHeuristics.LTR
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
				(textView.inputType and EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_PHONE
			) {
				// Direction follows the locale's digits for phone input.
				val locale = textView.textLocale
				val digitStrings =
					android.icu.text.DecimalFormatSymbols.getInstance(locale).digitStrings
				val directionality =
					Character.getDirectionality(digitStrings[0].codePointAt(0))
				if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
					|| directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
				) {
					TextDirectionHeuristics.RTL
				} else {
					TextDirectionHeuristics.LTR
				}
			} else {
				// Used only by the else case below. When textDirection is none of the listed
				// explicit values, for example inherit, the first strong character decides the
				// direction. The layout direction is used when the text has no strong character.
				val isRtl =
					(textView.layoutDirection == View.LAYOUT_DIRECTION_RTL)
				when (textView.textDirection) {
					View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
					View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
					View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
					View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
					// ANY_RTL maps to ANYRTL_LTR: any right-to-left character makes the paragraph
					// RTL, otherwise it is LTR.
					View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
					View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
					else -> if (isRtl) {
						TextDirectionHeuristics.FIRSTSTRONG_RTL
					} else {
						TextDirectionHeuristics.FIRSTSTRONG_LTR
					}
				}
			}
			// The view's paint is copied into a new TextPaint, so later changes to the view's
			// paint do not alter these params.
			return PrecomputedTextCompat.Params.Builder(TextPaint(textView.paint))
				.setTextDirection(helper).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build()
		}


		// Logs through java.util.logging under the logger named for this class's package. The
		// message goes out at SEVERE, or the empty string when the throwable has none. The whole
		// stack trace goes out as one FINEST record, with each frame on its own tab-indented line.
		// With the usual default level of INFO, the FINEST record is dropped unless the logger and
		// its handlers are set lower. Causes are not followed; only this throwable's own frames
		// are written.
		@JvmStatic
		fun logError(e: Throwable) {
			val message = if (e.message != null) e.message else ""
			val traces = e.stackTrace
			Logger.getLogger(Assert::class.java.getPackage().name).apply {
				log(Level.SEVERE, message)
				val trace = StringBuilder()
				for (trac in traces) {
					trace.append("\t$trac\n")
				}
				log(Level.FINEST, trace.toString())
			}
		}

		// Returns a new Typeface whose weight is shifted by Configuration.fontWeightAdjustment. It
		// returns null when no copy is needed: below Android S, when the adjustment is
		// Int.MAX_VALUE (the platform's undefined marker) or zero, or when typeface is null. A
		// null result means the caller keeps the typeface it already has.
		@JvmStatic
		public fun maybeCopyWithFontWeightAdjustment(
			configuration: Configuration,
			typeface: Typeface?
		): Typeface? {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
				configuration.fontWeightAdjustment != Int.MAX_VALUE &&
				configuration.fontWeightAdjustment != 0
			) {
				// The sum is clamped to 1..1000, the weight range Typeface.create accepts, and
				// italic is kept. Example: weight 400 with adjustment 300 gives 700, and weight
				// 900 with adjustment 300 gives 1200, which is clamped to 1000.
				return typeface?.let { typeface ->
					Typeface.create(
						typeface, (typeface.getWeight() + configuration.fontWeightAdjustment)
							.coerceIn(1, 1000), typeface.isItalic
					)
				}
			}
			return null
		}


		// Makes the distance from the view's top edge to the first baseline equal the given pixel
		// value. A negative value throws IllegalArgumentException from Preconditions before
		// anything changes. From Android P the framework property does the work. Below P the top
		// padding is computed from the font metrics instead.
		@JvmStatic
		fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
			Preconditions.checkArgumentNonnegative(firstBaselineToTopHeight)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				textView.firstBaselineToTopHeight = firstBaselineToTopHeight
			} else {
				// Font metrics top and ascent are negative, measured upward from the baseline. top
				// is used when font padding is included, because then the first line begins at the
				// font's top rather than its ascent.
				val fontMetrics = textView.getPaint().getFontMetricsInt()
				val paddingTop: Int = if (textView.includeFontPadding) {
					fontMetrics.top
				} else {
					fontMetrics.ascent
				}
				// The padding is the requested height plus the negative metric. Example: height 40
				// with ascent -30 gives top padding 10. When the height is not larger than the
				// metric's size, say 25 against 30, the padding would be zero or negative, so the
				// view is left unchanged.
				if (firstBaselineToTopHeight > Math.abs(paddingTop)) {
					textView.setPadding(
						textView.paddingLeft,
						firstBaselineToTopHeight + paddingTop,
						textView.paddingRight,
						textView.paddingBottom
					)
				}
			}
		}


		// Counterpart for the bottom edge, but with no Android P branch: it always works through
		// bottom padding. Negative input throws from Preconditions. bottom and descent are
		// positive, measured downward from the baseline.
		@JvmStatic
		fun setLastBaselineToBottomHeight(textView: TextView, lastBaselineToBottomHeight: Int) {
			Preconditions.checkArgumentNonnegative(lastBaselineToBottomHeight)
			val fontMetrics = textView.getPaint().getFontMetricsInt()
			var paddingBottom: Int
			paddingBottom = if (textView.includeFontPadding) {
				fontMetrics.bottom
			} else {
				fontMetrics.descent
			}
			// The padding is the requested height minus the metric. Example: height 20 with
			// descent 8 gives bottom padding 12. A height of 8 or less leaves the existing padding
			// untouched.
			if (lastBaselineToBottomHeight > Math.abs(paddingBottom)) {
				textView.setPadding(
					textView.paddingLeft,
					textView.paddingTop,
					textView.paddingRight,
					lastBaselineToBottomHeight - paddingBottom
				)
			}
		}

		// From Android M the one-argument TextView.setTextAppearance is used. Earlier releases
		// only have the deprecated form that also takes a Context, so the view's own context is
		// passed.
		@JvmStatic
		fun setTextAppearance(textView: TextView, @StyleRes resId: Int) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				textView.setTextAppearance(resId)
			} else {
				textView.setTextAppearance(textView.context, resId)
			}
		}

		// Rebuilds Tasks to add the EndDate and Color columns and a composite primary key on ID
		// and Date. Every row is copied, the same formatted date string goes into both Date and
		// EndDate, and Color is set to 0. A failure is logged and swallowed, and statements
		// already run stay applied.
		@JvmStatic
		fun update10To11(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			var cursor: Cursor? = null
			try {
				var databaseName: String? = null
				var startTime: Date? = null
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(databaseParams.fileName)
						.absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)
				// Renaming first frees the name Tasks for the new definition. The data is then
				// read back from Tasks10.
				dbOld.execSQL("ALTER TABLE Tasks RENAME TO Tasks10")
				dbOld.execSQL("CREATE TABLE Tasks(Extra nvarchar(50),EndDate nvarchar(20),Date nvarchar(20),Type int,ID nchar(32),DESCR text,Client nchar(32),Color int, CONSTRAINT PK_IDDate PRIMARY KEY (ID,Date))")
				// The indexes read below follow this SELECT order: 0 ID, 1 Extra, 2 Date, 3 DESCR,
				// 4 Client, 5 Type.
				cursor = dbOld.rawQuery(
					"SELECT ID, Extra, Date, DESCR, Client, Type FROM Tasks10",
					null
				)
				val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy")
				while (cursor.moveToNext()) {
					startTime = Date()
					startTime.setDate(cursor.getInt(2))
					databaseName = dateFormat.format(startTime)
					// Two old rows that yield the same ID and formatted date break the new primary
					// key. The exception then ends the loop, so later rows are not copied.
					dbOld.execSQL(
						"INSERT INTO Tasks(ID, Extra, Date, DESCR, Client, Type, EndDate, Color) VALUES(?,?,?,?,?,?,?,?)",
						arrayOf(
							cursor.getString(0),
							cursor.getString(1),
							databaseName,
							cursor.getString(3),
							cursor.getString(4),
							cursor.getInt(5),
							databaseName,
							0
						)
					)
				}
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				// Both are null-checked because the failure may come before they were assigned.
				// Closing in finally releases them even when a statement throws.
				cursor?.close()
				dbOld?.close()
			}
		}

		// Adds the inventory and storage tables and several text columns. No statement is guarded
		// on its own, so the first error is logged and skips everything after it; a table that
		// already exists on a second run is one such error. SQLite's ADD COLUMN leaves existing
		// rows NULL, so each new column is followed by an UPDATE that sets it to the empty string.
		@JvmStatic
		fun updateDb13To14(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)

				//Добавлены инвентаризация и склады
				dbOld.execSQL("CREATE TABLE Inventories(Storage nchar(32),Sent int,Form nvarchar(50),Date datetime,PriceType nchar(32),Comment nvarchar(100),ID int PRIMARY KEY,DateFirstSave datetime,FormAnswer text,Printed int,Client nchar(32),[database] nchar(32))")
				dbOld.execSQL("CREATE TABLE InventoryTables(Good nchar(32),Doc int,Count decimal(15,5),Form nvarchar(50),Price decimal(15,5),FormAnswer text,Unit nchar(32),Coef decimal(15,5), CONSTRAINT PK_InventoryGood PRIMARY KEY (Doc,Good))")
				dbOld.execSQL("CREATE TABLE Storages(ID nvarchar(32) PRIMARY KEY,Sort int,DESCR nvarchar(50))")
				dbOld.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN Requisites text")
				dbOld.execSQL("UPDATE ReceiptInvoices SET Requisites=''")
				dbOld.execSQL("ALTER TABLE Ankets ADD COLUMN Requisites text")
				dbOld.execSQL("UPDATE Ankets SET Requisites=''")
				dbOld.execSQL("ALTER TABLE Orders ADD COLUMN Requisites text")
				dbOld.execSQL("UPDATE Orders SET Requisites=''")
				dbOld.execSQL("ALTER TABLE Invoices ADD COLUMN Requisites text")
				dbOld.execSQL("UPDATE Invoices SET Requisites=''")
				dbOld.execSQL("ALTER TABLE NewClients ADD COLUMN Requisites text")
				dbOld.execSQL("UPDATE NewClients SET Requisites=''")
				// Inventories is created earlier in this same method, so this ALTER depends on
				// that CREATE having run first.
				dbOld.execSQL("ALTER TABLE Inventories ADD COLUMN Requisites text")
				dbOld.execSQL("UPDATE Inventories SET Requisites=''")

				//Маленькие доработки
				dbOld.execSQL("ALTER TABLE GoodGroups ADD COLUMN PARENT nchar(32)")
				dbOld.execSQL("UPDATE GoodGroups SET PARENT=''")
				dbOld.execSQL("ALTER TABLE Goods ADD COLUMN LongDescr text")
				dbOld.execSQL("UPDATE Goods SET LongDescr=''")
				dbOld.execSQL("ALTER TABLE Clients ADD COLUMN LongDescr text")
				dbOld.execSQL("UPDATE Clients SET LongDescr=''")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// Adds three-character code columns to Units and Goods and blanks them for existing rows.
		// The first failure skips the rest.
		@JvmStatic
		fun updateDb15To16(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)

				dbOld.execSQL("ALTER TABLE Units ADD COLUMN Code char(3)")
				dbOld.execSQL("UPDATE Units SET Code=''")
				dbOld.execSQL("ALTER TABLE Goods ADD COLUMN CountryCode char(3)")
				dbOld.execSQL("UPDATE Goods SET CountryCode=''")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// Adds ReceivedNumber to six document tables and blanks it. Each table must already exist,
		// because a missing one raises an error that is logged and skips every statement after it.
		@JvmStatic
		fun updateDb20To21(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)

				dbOld.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN ReceivedNumber nchar(32)")
				dbOld.execSQL("UPDATE ReceiptInvoices SET ReceivedNumber=''")
				dbOld.execSQL("ALTER TABLE Ankets ADD COLUMN ReceivedNumber nchar(32)")
				dbOld.execSQL("UPDATE Ankets SET ReceivedNumber=''")
				dbOld.execSQL("ALTER TABLE Orders ADD COLUMN ReceivedNumber nchar(32)")
				dbOld.execSQL("UPDATE Orders SET ReceivedNumber=''")
				dbOld.execSQL("ALTER TABLE PKOs ADD COLUMN ReceivedNumber nchar(32)")
				dbOld.execSQL("UPDATE PKOs SET ReceivedNumber=''")
				dbOld.execSQL("ALTER TABLE Inventories ADD COLUMN ReceivedNumber nchar(32)")
				dbOld.execSQL("UPDATE Inventories SET ReceivedNumber=''")
				dbOld.execSQL("ALTER TABLE Invoices ADD COLUMN ReceivedNumber nchar(32)")
				dbOld.execSQL("UPDATE Invoices SET ReceivedNumber=''")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// Index is an SQL keyword, so it is bracket-quoted in both statements. Existing rows get
		// 0.
		@JvmStatic
		fun updateDb22To23(databaseParams: DatabaseParams) {
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseParams.fileName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)

				//Порядок позиций в документах
				db.execSQL("ALTER TABLE OrderTables ADD COLUMN [Index] int")
				db.execSQL("UPDATE OrderTables SET [Index]=0")
				db.execSQL("ALTER TABLE InvoiceTables ADD COLUMN [Index] int")
				db.execSQL("UPDATE InvoiceTables SET [Index]=0")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
		}

		// Adds WorkTime and CreateDate to eight document tables, then seeds CreateDate from
		// DateFirstSave. All ALTERs run before the UPDATEs, so a failing ALTER leaves CreateDate
		// unseeded in every table. WorkTime stays NULL for existing rows.
		@JvmStatic
		fun updateDb24To25(databaseParams: DatabaseParams) {
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseParams.fileName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)

				//Время работы пользователя
				db.execSQL("ALTER TABLE Invoices ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE Orders ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE Ankets ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE NewClients ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE Inventories ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE TaskReports ADD COLUMN WorkTime int")
				db.execSQL("ALTER TABLE Invoices ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE Orders ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE Ankets ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE NewClients ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE Inventories ADD COLUMN CreateDate datetime")
				db.execSQL("ALTER TABLE TaskReports ADD COLUMN CreateDate datetime")
				db.execSQL("UPDATE Invoices SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE Orders SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE ReceiptInvoices SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE PKOs SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE Ankets SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE NewClients SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE Inventories SET CreateDate=DateFirstSave")
				db.execSQL("UPDATE TaskReports SET CreateDate=DateFirstSave")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
		}

		// Creates AnketaTables with no primary key. If the table already exists, the error is only
		// logged. updateDb31To32 issues the same CREATE again inside its own try.
		@JvmStatic
		fun updateDb25To26(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)

				dbOld.execSQL("CREATE TABLE [AnketaTables]([Good] nchar(32),[FormAnswer] text,[Doc] int,[Index] int);")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// updateDb46To47 repeats this ALTER in a guarded try, so a database that missed this step
		// still gets the column.
		@JvmStatic
		fun updateDb27To28(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)

				//Порядок позиций в инвентаризации
				dbOld.execSQL("ALTER TABLE InventoryTables ADD COLUMN [Index] INTEGER")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// ClientGoods and the two Forms columns are not guarded. If ClientGoods already exists,
		// the error ends the method before UseChannel and UseSegment are added.
		@JvmStatic
		fun updateDb31To32(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)

				// Если AnketaTables уже создана в updateDb25To26, этот CREATE падает в своём try,
				// а следующие команды всё равно выполняются.
				try {
					dbOld.execSQL("CREATE TABLE [AnketaTables]([Good] nchar(32),[FormAnswer] text,[Doc] int,[Index] int);")
				} catch (ex: Exception) {
					Log.logError(ex)
				}
				dbOld.execSQL("CREATE TABLE [ClientGoods]([Code] nvarchar(20),[Good] nchar(32),[Client] nchar(32));")

				dbOld.execSQL("ALTER TABLE Forms ADD COLUMN UseChannel bit")
				dbOld.execSQL("ALTER TABLE Forms ADD COLUMN UseSegment nchar(32)")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// Adds HasItems flags to GoodGroups and ClientSegments and fills them. The ALTERs have
		// their own try blocks, so a repeat run, or the call from updateDb37To38, gets past
		// existing columns and still reaches the UPDATEs. Those UPDATEs only set HasItems to 1 and
		// never reset it to 0.
		@JvmStatic
		fun updateDb36To37(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)
				try {
					dbOld.execSQL("ALTER TABLE GoodGroups ADD COLUMN HasItems bit DEFAULT 0")
				} catch (ex: Exception) {
					Log.logError(ex)
				}
				// These three statements share one try. If ClientSegments already has HasItems,
				// the index change on ClientSegmentAssign is skipped too. A failure while creating
				// CSASegment leaves CSAClient in place.
				try {
					dbOld.execSQL("ALTER TABLE ClientSegments ADD COLUMN HasItems bit DEFAULT 0")
					dbOld.execSQL("CREATE INDEX CSASegment ON ClientSegmentAssign(Segment,Client)")
					dbOld.execSQL("DROP INDEX CSAClient")
				} catch (ex: Exception) {
					Log.logError(ex)
				}

				//Признак непустой группы
				if (databaseParams.version == "5.5") {
					dbOld.execSQL("UPDATE GoodGroups SET HasItems = 1 WHERE EXISTS (SELECT 1 FROM GoodGroupAssign WHERE GoodGroupAssign.GoodGroup = GoodGroups.Id);")
				} else {
					dbOld.execSQL("UPDATE GoodGroups SET HasItems = 1 WHERE EXISTS (SELECT 1 FROM Goods WHERE Goods.Parent = GoodGroups.Id);")
				}
				dbOld.execSQL("UPDATE ClientSegments SET HasItems = 1 WHERE EXISTS (SELECT 1 FROM ClientSegmentAssign WHERE ClientSegmentAssign.Segment = ClientSegments.Id);")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
		}

		// Moves the GoodGroups flag from HasGoods to HasItems by rebuilding the table from the
		// metadata definition, then calls updateDb36To37 to recompute the flags. An UPDATE on
		// HasGoods doubles as a probe. If it raises SQLException the method returns, finally
		// closes the database, and updateDb36To37 is not called.
		@JvmStatic
		fun updateDb37To38(databaseParams: DatabaseParams) {
			var dbOld: SQLiteDatabase? = null
			try {
				dbOld = SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)
				try {
					dbOld.execSQL("UPDATE GoodGroups SET HasGoods = 1;")
				} catch (e: SQLException) {
					//в базе нет поля HasGoods
					return
				}
				var table: Table? = null
				try {
					// A fresh Metadata instance is made by reflection and cast to the multiversion
					// Metadata type. A failed construction or cast is logged and leaves table
					// null. That skips the rebuild but still reaches updateDb36To37.
					val metadata = Metadata::class.java.newInstance() as ru.drarilix.multiversion.database.Metadata
					table = metadata.Tables["GoodGroups"]
				} catch (ex: Exception) {
					Log.logError(ex)
				}
				if (table != null) {
					try {
						// The definition is renamed so Create builds GoodGroupsTmp with the
						// current GoodGroups layout. Rows are then copied with HasGoods read into
						// HasItems, the old table is dropped, and the copy is renamed into place.
						table.Name = "GoodGroupsTmp"
						table.Create(dbOld)
						dbOld.execSQL("INSERT INTO GoodGroupsTmp (ID, Sort, PARENT, DESCR, HasItems) SELECT ID, Sort, PARENT, DESCR, HasGoods AS HasItems FROM GoodGroups;")
						dbOld.execSQL("DROP TABLE GoodGroups;")
						dbOld.execSQL("ALTER TABLE GoodGroupsTmp RENAME TO GoodGroups;")
					} catch (e: SQLException) {
						Log.logError(e)
					} finally {
						// The name is restored in finally, so the table object is called
						// GoodGroups again whether or not the copy succeeded.
						table.Name = "GoodGroups"
					}
				}
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				dbOld?.close()
			}
			// This runs after the connection above is closed, because updateDb36To37 opens its
			// own. Its ALTERs are logged and passed over where HasItems already exists, and its
			// UPDATEs still run.
			updateDb36To37(databaseParams)
		}

		// The '' default also fills rows already in the table, because SQLite applies an ADD
		// COLUMN default to them. No separate UPDATE is needed.
		@JvmStatic
		fun updateDb44To45(databaseParams: DatabaseParams) {
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseParams.fileName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)

				db.execSQL("ALTER TABLE DocReasons ADD COLUMN Goods TEXT default '';")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
		}

		// The Clients and Reports columns come first and are not guarded, so if either already
		// exists the step stops before any table is created. The InventoryTables Index ALTER
		// repeats updateDb27To28 inside its own try, so an existing column does not stop the
		// method.
		@JvmStatic
		fun updateDb46To47(databaseParams: DatabaseParams) {
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseParams.fileName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)
				db.execSQL("ALTER TABLE Clients ADD COLUMN Email TEXT default ''")
				db.execSQL("ALTER TABLE Reports ADD COLUMN UseStorage INTEGER")
				try {
					db.execSQL("ALTER TABLE InventoryTables ADD COLUMN [Index] INTEGER")
				} catch (ex: Exception) {
					Log.logError(ex)
				}
				db.execSQL(
					"CREATE TABLE [Movements]([Comment] TEXT,[Task] TEXT,[Form] TEXT,[BackgroundSend] INTEGER,[Requisites] text,[CreateDate] datetime,[Date] datetime,[FirmSource] TEXT,[WorkTime] int,[Passable] int,[FirmDestination] nchar(32),[StorageDestination] TEXT,[ExtId] TEXT,[Printed] int,[ID] int PRIMARY KEY,[SentMessage] text,[PriceType] text,[ReceivedNumber] text,[StorageSource] text,[Sent] int,[FormAnswer] text)"
				)
				db.execSQL(
					"CREATE TABLE [MovementTables]([Storage] TEXT,[Form] TEXT,[Doc] int,[Index] int,[Sum] real,[Count] real,[Good] TEXT,[Unit] TEXT,[Requisites] text,[Coef] real,[FormAnswer] text, CONSTRAINT PK_MovementGood PRIMARY KEY (Doc,Good))"
				)
				// Several of these tables declare a constraint named PK_MovementGood, and SQLite
				// does not require constraint names to be unique across tables. GoodActions keys
				// on Doc, Good and Storage together, so one document can hold the same good once
				// per storage.
				db.execSQL("CREATE TABLE [GoodActions]([Storage] TEXT,[Doc] TEXT,[Count] real DEFAULT 0,[Good] TEXT, CONSTRAINT PK_MovementGood PRIMARY KEY (Doc, Good, Storage))")
				db.execSQL(
					"CREATE TABLE [Loads]([Comment] TEXT,[Task] TEXT,[Form] TEXT,[BackgroundSend] INTEGER,[Requisites] text,[CreateDate] datetime,[Date] datetime,[FirmSource] TEXT,[WorkTime] int,[Passable] int,[FirmDestination] nchar(32)," +
							"[StorageDestination] TEXT,[ExtId] TEXT,[Printed] int,[ID] int PRIMARY KEY,[SentMessage] text,[PriceType] text,[ReceivedNumber] text,[StorageSource] text,[Sent] int,[FormAnswer] text)"
				)
				db.execSQL(
					"CREATE TABLE [LoadTables]([Storage] TEXT,[Form] TEXT,[Doc] int,[Index] int,[Sum] real,[Count] real,[Good] TEXT,[Unit] TEXT,[Requisites] text,[Coef] real,[FormAnswer] text, CONSTRAINT PK_MovementGood PRIMARY KEY (Doc,Good))"
				)
				db.execSQL(
					"CREATE TABLE [Unloads]([Comment] TEXT,[Task] TEXT,[Form] TEXT,[BackgroundSend] INTEGER,[Requisites] text,[CreateDate] datetime,[Date] datetime,[FirmSource] TEXT,[WorkTime] int,[Passable] int,[FirmDestination] nchar(32)," +
							"[StorageDestination] TEXT,[ExtId] TEXT,[Printed] int,[ID] int PRIMARY KEY,[SentMessage] text,[PriceType] text,[ReceivedNumber] text,[StorageSource] text,[Sent] int,[FormAnswer] text)"
				)
				db.execSQL(
					"CREATE TABLE [UnloadTables]([Storage] TEXT,[Form] TEXT,[Doc] int,[Index] int,[Sum] real,[Count] real,[Good] TEXT,[Unit] TEXT,[Requisites] text,[Coef] real,[FormAnswer] text, CONSTRAINT PK_MovementGood PRIMARY KEY (Doc,Good))"
				)
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
		}

		// Adds PrintedCheck to four document tables. Each ALTER is wrapped and its error ignored
		// without logging, so the step can run again: columns already present are passed over and
		// the others are still added. If the file cannot be opened, the error is logged and
		// nothing else runs.
		@JvmStatic
		fun updateDb49To50(databaseParams: DatabaseParams) {
			val db: SQLiteDatabase = try {
				SQLiteDatabase.openDatabase(
					Globals.context.getDatabasePath(
						databaseParams.fileName
					).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)
			} catch (ex: Exception) {
				Log.logError(ex)
				return
			}
			try {
				try {
					db.execSQL("ALTER TABLE Orders ADD COLUMN PrintedCheck bit")
				} catch (ignored: Exception) {
				}
				try {
					db.execSQL("ALTER TABLE Invoices ADD COLUMN PrintedCheck bit")
				} catch (ignored: Exception) {
				}
				try {
					db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN PrintedCheck bit")
				} catch (ignored: Exception) {
				}
				try {
					db.execSQL("ALTER TABLE PKOs ADD COLUMN PrintedCheck bit")
				} catch (ignored: Exception) {
				}
			} finally {
				db.close()
			}
		}

		// Runs in two phases with separate connections. The first phase rebuilds Properties,
		// PrnForms and ReqValues from the metadata definitions, each with its own error handling,
		// so one failing table does not stop the others. The second phase reopens the file and
		// adds creation time and coordinate columns. It runs even when the first phase failed,
		// because that phase's errors never leave the method.
		@JvmStatic
		fun updateDb50To51(databaseParams: DatabaseParams) {
			val databaseName = databaseParams.fileName
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)
				var tablePrnForms: Table? = null
				var tableReqValues: Table? = null
				var tableProperties: Table? = null
				try {
					val metadata = Metadata::class.java.newInstance() as ru.drarilix.multiversion.database.Metadata
					tablePrnForms = metadata.Tables["PrnForms"]
					tableReqValues = metadata.Tables["ReqValues"]
					tableProperties = metadata.Tables["Properties"]
				} catch (ex: Exception) {
					Log.logError(ex)
				}

				try {
					if (tableProperties != null) {
						try {
							// The Tmp name is set on the definition only so Create builds the
							// copy. If two old rows collide on the new table's unique keys, INSERT
							// OR REPLACE keeps one of them instead of failing the copy.
							tableProperties.Name = "PropertiesTmp"
							tableProperties.Create(db)
							db.execSQL("INSERT OR REPLACE INTO PropertiesTmp (PropertyID, TableID, ObjectID, Value) SELECT PropertyID, TableID, ObjectID, Value FROM Properties;")
							db.execSQL("DROP TABLE Properties;")
							db.execSQL("ALTER TABLE PropertiesTmp RENAME TO Properties;")
						} catch (e: SQLException) {
							Log.logError(e)
						} finally {
							// The name is restored in finally, so the metadata object names the
							// real table again whether or not the copy worked.
							tableProperties.Name = "Properties"
						}
					}
					if (tablePrnForms != null) {
						try {
							tablePrnForms.Name = "PrnFormsTmp"
							tablePrnForms.Create(db)
							db.execSQL("INSERT OR REPLACE INTO PrnFormsTmp (DESCR, ObjectId, Body) SELECT DESCR, ObjectId, Body FROM PrnForms;")
							db.execSQL("DROP TABLE PrnForms;")
							db.execSQL("ALTER TABLE PrnFormsTmp RENAME TO PrnForms;")
						} catch (e: SQLException) {
							Log.logError(e)
						} finally {
							tablePrnForms.Name = "PrnForms"
						}
					}
					if (tableReqValues != null) {
						try {
							tableReqValues.Name = "ReqValuesTmp"
							tableReqValues.Create(db)
							db.execSQL("INSERT OR REPLACE INTO ReqValuesTmp (ID, Requisite, Link, DESCR, DefaultValue) SELECT ID, Requisite, Link, DESCR, DefaultValue FROM ReqValues;")
							db.execSQL("DROP TABLE ReqValues;")
							db.execSQL("ALTER TABLE ReqValuesTmp RENAME TO ReqValues;")
						} catch (e: SQLException) {
							Log.logError(e)
						} finally {
							tableReqValues.Name = "ReqValues"
						}
					}
				} catch (e: Exception) {
					Log.logError(e)
				}
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
			// A failure here, such as a column that exists on a second run, is logged and skips
			// the remaining ALTERs. The Clients columns come last, so they are added only if every
			// document table succeeded.
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
				)
				db.execSQL("ALTER TABLE PKOs ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Orders ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Orders ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Orders ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Ankets ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Ankets ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Ankets ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE NewClients ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE NewClients ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE NewClients ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE TaskReports ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE TaskReports ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE TaskReports ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Inventories ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Inventories ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Inventories ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Movements ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Movements ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Movements ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Loads ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Loads ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Loads ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Unloads ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Unloads ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Unloads ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Invoices ADD COLUMN CreateDateTime datetime")
				db.execSQL("ALTER TABLE Invoices ADD COLUMN CreateLatitude double")
				db.execSQL("ALTER TABLE Invoices ADD COLUMN CreateLongitude double")
				db.execSQL("ALTER TABLE Clients ADD COLUMN GruzAddress nvarchar(100)")
				db.execSQL("ALTER TABLE Clients ADD COLUMN GruzOfficialAddress nvarchar(100)")
				db.execSQL("ALTER TABLE Clients ADD COLUMN GruzPaymentReq nvarchar(200)")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
		}

		// Adds NumberSecond to eleven document tables. No UPDATE follows, so existing rows read
		// the column as NULL.
		@JvmStatic
		fun updateDb51To52(databaseParams: DatabaseParams) {
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseParams.fileName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)
				db.execSQL("ALTER TABLE Inventories ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE Ankets ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE Loads ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE Movements ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE NewClients ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE Orders ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE Invoices ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE TaskReports ADD COLUMN NumberSecond TEXT")
				db.execSQL("ALTER TABLE Unloads ADD COLUMN NumberSecond TEXT")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
		}

		// Adds discount and payment columns, then rewrites printer settings in the Global
		// preferences so stored class names and settings keys follow the new packages. The two
		// parts have separate try blocks, so a schema error does not stop the settings rewrite.
		// The context argument is only used for the preferences; the database path still comes
		// from Globals.context.
		@JvmStatic
		fun updateDb54To55(context: Context, databaseParams: DatabaseParams) {
			var db: SQLiteDatabase? = null
			try {
				db = SQLiteDatabase.openDatabase(
					Globals.context
						.getDatabasePath(databaseParams.fileName).absolutePath, null,
					SQLiteDatabase.OPEN_READWRITE
				)
				db.execSQL("ALTER TABLE InvoiceTables ADD COLUMN [Discount] text")
				db.execSQL("ALTER TABLE InvoiceTables ADD COLUMN  [DiscountSum] real")
				db.execSQL("ALTER TABLE OrderTables ADD COLUMN [Discount] text")
				db.execSQL("ALTER TABLE OrderTables ADD COLUMN  [DiscountSum] real")
				db.execSQL("ALTER TABLE DocReasons ADD COLUMN [CreditShipment] int")
				db.execSQL("ALTER TABLE DocReasons ADD COLUMN [DateShipment] text")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN [PaymentType] int")
				db.execSQL("ALTER TABLE PKOs ADD COLUMN [BankCard] text")
			} catch (ex: Exception) {
				Log.logError(ex)
			} finally {
				db?.close()
			}
			try {
				// toList copies the entries, so the writes made through the editor do not affect
				// the list being processed.
				val sp = context.getSharedPreferences("Global", Context.MODE_PRIVATE)
				val allPrefs = sp.all
				// Each entry goes through updatePrinterSetting, which returns the new key and
				// value, or the same pair when no rule applies. Only String values are written
				// back, with putString under the returned key. Nothing is removed, so a renamed
				// key is added beside the old one, and non-String entries stay as they were.
				// commit writes synchronously before the method returns.
				allPrefs.toList().map { pref ->
					updatePrinterSetting(pref.second, pref.first)
				}.apply {
					val editor = sp.edit()
					this.forEach { pref ->
						if (pref.second is String) {
							editor.putString(pref.first, pref.second as String)
						}
					}
					editor.commit()
				}
			} catch (ex: Exception) {
				Log.logError(ex)
			}
		}

		// Rebuilds ReqValues with ID as a TEXT primary key and DefaultValue as INTEGER. There is
		// no catch, so an SQL error reaches the caller while finally still closes the database.
		// The open call is outside the try, so a file that cannot be opened also throws to the
		// caller.
		@JvmStatic
		fun updateDbTo57(databaseParams: DatabaseParams) {
			val dbOld = SQLiteDatabase.openDatabase(
				Globals.context.getDatabasePath(
					databaseParams.fileName
				).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
			)
			try {
			// The old table is renamed rather than dropped, so its rows are still there for the
			// copy. It is dropped only after the INSERT succeeds, and INSERT OR REPLACE keeps one
			// row per repeated ID.
			dbOld.execSQL("ALTER TABLE ReqValues RENAME TO ReqValues56")
			dbOld.execSQL("CREATE TABLE ReqValues(ID TEXT PRIMARY KEY, Requisite TEXT, Link TEXT, DESCR TEXT, DefaultValue INTEGER)")
			dbOld.execSQL("INSERT OR REPLACE INTO ReqValues(ID, Requisite, Link, DESCR, DefaultValue) SELECT ID, Requisite, Link, DESCR, DefaultValue FROM ReqValues56")
			dbOld.execSQL("DROP TABLE ReqValues56")
			} finally {
				dbOld.close()
			}
		}


		// Rebuilds Goods, Clients and three line tables with the same rename, create, copy and
		// drop sequence. Each rebuild adds one column filled with a constant for existing rows:
		// IsMarkable and IsEndCustomer get 0, and Series gets the empty string. With no catch, the
		// first error stops the method and reaches the caller, and tables already rebuilt stay
		// rebuilt.
		@JvmStatic
		fun updateDbTo60(databaseParams: DatabaseParams) {
			val dbOld = SQLiteDatabase.openDatabase(
				Globals.context.getDatabasePath(
					databaseParams.fileName
				).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
			)
			try {
			dbOld.execSQL("ALTER TABLE Goods RENAME TO Goods59")
			// Columns declared with no type, such as VATValue here and Latitude, Longitude and
			// ClientRest below, have no type affinity in SQLite. They keep whatever kind of value
			// was copied in.
			dbOld.execSQL("CREATE TABLE [Goods]([Picture] nvarchar(100),[GTD] nvarchar(30),[Sort] int,[Extra] nvarchar(150),[Fract] int,[LongDescr] text,[Country] nvarchar(50),[Color] int,[Form] nvarchar(50),[PriceEditable] int,[FullName] nvarchar(100),[ID] nchar(32) PRIMARY KEY,[CountryCode] char(3),[VATValue] ,[DESCR] nvarchar(100),[IsMarkable] int)")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO Goods([Picture],[GTD],[Sort],[Extra],[Fract],[LongDescr],[Country],[Color],[Form],[PriceEditable],[FullName],[ID],[CountryCode],[VATValue],[DESCR],[IsMarkable])
            SELECT [Picture],[GTD],[Sort],[Extra],[Fract],[LongDescr],[Country],[Color],[Form],[PriceEditable],[FullName],[ID],[CountryCode],[VATValue],[DESCR],0
            FROM Goods59
    """
			)
			dbOld.execSQL("DROP TABLE Goods59")

			dbOld.execSQL("ALTER TABLE Clients RENAME TO Clients59")
			dbOld.execSQL("CREATE TABLE [Clients]([Extra] nvarchar(150),[Phone] nchar(60),[Email] nchar(50),[OfficialAddress] nvarchar(100),[Gruzopoluch] nvarchar(150),[INN] nchar(20),[IsGroup] int,[PaymentReq] nvarchar(200),[Form] nvarchar(50),[ID] nchar(32) PRIMARY KEY,[Latitude] ,[Discount] nchar(32),[PriceTypeNotEditable] int,[Firm] nchar(32),[DESCR] nvarchar(50),[Picture] nvarchar(100),[Sort] int,[PARENT] nchar(32),[OfficialName] nvarchar(150),[KPP] nchar(20),[Comment] nvarchar(100),[LongDescr] text,[DiscountNotEditable] int,[Color] int,[PriceType] nchar(32),[Address] nvarchar(100),[Debt] nvarchar(45),[Longitude] ,[Label] int,[OKPO] nchar(10),[GruzAddress] nvarchar(100),[GruzOfficialAddress] nvarchar(100),[GruzPaymentReq] nvarchar(200),[IsEndCustomer] int)")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO Clients([Extra],[Phone],[Email],[OfficialAddress],[Gruzopoluch],[INN],[IsGroup],[PaymentReq],[Form],[ID],[Latitude],[Discount],[PriceTypeNotEditable],[Firm],[DESCR],[Picture],[Sort],[PARENT],[OfficialName],[KPP],[Comment],[LongDescr],[DiscountNotEditable],[Color],[PriceType],[Address],[Debt],[Longitude],[Label],[OKPO],[GruzAddress],[GruzOfficialAddress],[GruzPaymentReq],[IsEndCustomer])
            SELECT [Extra],[Phone],[Email],[OfficialAddress],[Gruzopoluch],[INN],[IsGroup],[PaymentReq],[Form],[ID],[Latitude],[Discount],[PriceTypeNotEditable],[Firm],[DESCR],[Picture],[Sort],[PARENT],[OfficialName],[KPP],[Comment],[LongDescr],[DiscountNotEditable],[Color],[PriceType],[Address],[Debt],[Longitude],[Label],[OKPO],[GruzAddress],[GruzOfficialAddress],[GruzPaymentReq],0
            FROM Clients59
    """
			)
			dbOld.execSQL("DROP TABLE Clients59")
			dbOld.execSQL("ALTER TABLE InvoiceTables RENAME TO InvoiceTables59")
			dbOld.execSQL("CREATE TABLE [InvoiceTables]([Good] nchar(32),[Facing] decimal(15,5),[Doc] int,[ClientRest] ,[Count] decimal(15,5),[Unit] nchar(32),[Bonus] decimal(15,5),[Coef] decimal(15,5),[Sum] decimal(15,5),[Storage] nchar(32),[Index] int,[Form] nvarchar(50),[Requisites] text,[BasePrice] decimal(15,5),[Discount] text, [DiscountSum] real, [FormAnswer] text, [Series] text,CONSTRAINT PK_InvoiceGood PRIMARY KEY (Doc,Good))")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO InvoiceTables([Good],[Facing],[Doc],[ClientRest],[Count],[Unit],[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], [Series])        
            SELECT [Good],[Facing],[Doc],[ClientRest],[Count],[Unit],[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], ''
            FROM InvoiceTables59 
    """
			)
			dbOld.execSQL("DROP TABLE InvoiceTables59")
			dbOld.execSQL("ALTER TABLE OrderTables RENAME TO OrderTables59")
			dbOld.execSQL("CREATE TABLE [OrderTables]([Good] nchar(32),[Facing] decimal(15,5),[Doc] int,[ClientRest] ,[Count] decimal(15,5),[Unit] nchar(32),[Bonus] decimal(15,5),[Coef] decimal(15,5),[Sum] decimal(15,5),[Storage] nchar(32),[Index] int,[Form] nvarchar(50),[Requisites] text,[BasePrice] decimal(15,5),[Discount] text, [DiscountSum] real, [FormAnswer] text, [Series] text,CONSTRAINT PK_InvoiceGood PRIMARY KEY (Doc,Good))")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO OrderTables([Good],[Facing],[Doc],[ClientRest],[Count],[Unit],[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], [Series])        
            SELECT [Good],[Facing],[Doc],[ClientRest],[Count],[Unit],[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], ''
            FROM OrderTables59 
    """
			)
			dbOld.execSQL("DROP TABLE OrderTables59")
			dbOld.execSQL("ALTER TABLE ReceiptInvoiceTables RENAME TO ReceiptInvoiceTables59")
			dbOld.execSQL("CREATE TABLE [ReceiptInvoiceTables]([Sum] decimal(15,5),[Storage] nchar(32),[Good] nchar(32),[Doc] int,[Count] decimal(15,5),[Index] int,[Form] nvarchar(50),[Requisites] text,[BasePrice] decimal(15,5),[FormAnswer] text,[Unit] nchar(32),[Coef] decimal(15,5),[Bonus] decimal(15,5), [Series] text, CONSTRAINT PK_ReceiptInvoiceGood PRIMARY KEY (Doc,Good))")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO [ReceiptInvoiceTables]([Sum],[Storage],[Good],[Doc],[Count],[Index],[Form],[Requisites],[BasePrice],[FormAnswer],[Unit],[Coef],[Bonus],[Series])
            SELECT [Sum],[Storage],[Good],[Doc],[Count],[Index],[Form],[Requisites],[BasePrice],[FormAnswer],[Unit],[Coef],[Bonus],''
            FROM ReceiptInvoiceTables59
    """
			)
			dbOld.execSQL("DROP TABLE ReceiptInvoiceTables59")

			dbOld.execSQL("CREATE TABLE [Labels]([ID] text,[Good] text,[DESCR] text PRIMARY KEY,[Unit] text,[Storage] text,[Firm] text)")

			// Only rows whose PrintedCheck equals '0' change, to the empty string; other values
			// stay. In SQLite, == is the same comparison as =.
			dbOld.execSQL("UPDATE Invoices SET PrintedCheck='' WHERE PrintedCheck=='0'")
			dbOld.execSQL("UPDATE PKOs SET PrintedCheck='' WHERE PrintedCheck=='0'")
			dbOld.execSQL("UPDATE ReceiptInvoices SET PrintedCheck='' WHERE PrintedCheck=='0'")

			} finally {
				dbOld.close()
			}
		}

		// Adds PriceTypeGood, blank for existing rows, to InvoiceTables and OrderTables, then
		// points a file-based printer at a default output file. The schema part has no catch, so
		// its errors reach the caller and skip the printer part. The printer part catches every
		// Throwable, including the NullPointerException from !! when no printer interface is
		// configured.
		@JvmStatic
		fun updateDbTo65(context: Context, databaseParams: DatabaseParams) {
			val dbOld = SQLiteDatabase.openDatabase(
				Globals.context.getDatabasePath(
					databaseParams.fileName
				).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
			)
			try {

			dbOld.execSQL("ALTER TABLE InvoiceTables RENAME TO InvoiceTables54")
			dbOld.execSQL("CREATE TABLE [InvoiceTables]([Good] nchar(32),[Facing] decimal(15,5),[Doc] int,[ClientRest] ,[Count] decimal(15,5),[Unit] nchar(32),[PriceTypeGood] nchar(32),[Bonus] decimal(15,5),[Coef] decimal(15,5),[Sum] decimal(15,5),[Storage] nchar(32),[Index] int,[Form] nvarchar(50),[Requisites] text,[BasePrice] decimal(15,5),[Discount] text, [DiscountSum] real, [FormAnswer] text, [Series] text,CONSTRAINT PK_InvoiceGood PRIMARY KEY (Doc,Good))")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO InvoiceTables([Good],[Facing],[Doc],[ClientRest],[Count],[Unit],[PriceTypeGood],[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], [Series])        
            SELECT [Good],[Facing],[Doc],[ClientRest],[Count],[Unit],'',[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], [Series]
            FROM InvoiceTables54 
    """
			)
			dbOld.execSQL("DROP TABLE InvoiceTables54")

			dbOld.execSQL("ALTER TABLE OrderTables RENAME TO OrderTables54")
			dbOld.execSQL("CREATE TABLE [OrderTables]([Good] nchar(32),[Facing] decimal(15,5),[Doc] int,[ClientRest] ,[Count] decimal(15,5),[Unit] nchar(32),[PriceTypeGood] nchar(32),[Bonus] decimal(15,5),[Coef] decimal(15,5),[Sum] decimal(15,5),[Storage] nchar(32),[Index] int,[Form] nvarchar(50),[Requisites] text,[BasePrice] decimal(15,5),[Discount] text, [DiscountSum] real, [FormAnswer] text, [Series] text,CONSTRAINT PK_InvoiceGood PRIMARY KEY (Doc,Good))")
			dbOld.execSQL(
				"""
        INSERT OR REPLACE INTO OrderTables([Good],[Facing],[Doc],[ClientRest],[Count],[Unit],[PriceTypeGood],[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], [Series])        
            SELECT [Good],[Facing],[Doc],[ClientRest],[Count],[Unit],'',[Bonus],[Coef],[Sum],[Storage],[Index],[Form],[Requisites],[BasePrice],[Discount], [DiscountSum], [FormAnswer], [Series]
            FROM OrderTables54 
    """
			)
			dbOld.execSQL("DROP TABLE OrderTables54")

			} finally {
				dbOld.close()
			}
			try {
				val prefs = PrintAppPreferences(0, context, false)

				val driver = prefs.getPrinterDriver(context)

				val printerInterface = prefs.getPrinterInterface(context)!!
				// Only a file interface gets a new path: png for an image printer, and pdf for a
				// PDF printer or any other driver. Any other interface is saved back with its
				// settings as they were.
				if (printerInterface is PrinterFileInterface) {
					if (driver is ImagePrinter) {
						printerInterface.filePath =
							PrinterFileInterface.getDefaultFilePrinterFilePath(
								context,
								"png"
							)
					} else if (driver is PdfPrinter) {
						printerInterface.filePath =
							PrinterFileInterface.getDefaultFilePrinterFilePath(
								context,
								"pdf"
							)
					} else {
						printerInterface.filePath =
							PrinterFileInterface.getDefaultFilePrinterFilePath(
								context,
								"pdf"
							)
					}

				}
				// save writes into prefs, and the editor commit then persists the result. The
				// commit is skipped when editor is null.
				printerInterface.save(prefs)
				prefs.editor?.commit()
			} catch (t: Throwable) {
				Log.logError(t)
			}
		}

		// Works out a root Uri for the database's files. Below Android R it uses a directory built
		// from the PhotoDir key in the preferences file named "Database_" plus the DatabaseParams
		// string. If that directory does not exist, or anything throws, the default from
		// getDefaultRootUri is used. From R on, that default is always used.
		@JvmStatic
		fun updateDbTo66(context: Context, databaseParams: DatabaseParams) {
			var newUri: Uri? = null
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				try {
					// Извлекаем путь из старых настроек
					val sharedPreferences = Globals.context.getSharedPreferences(
						"Database_" + databaseParams.toString(),
						Context.MODE_PRIVATE
					)
					var oldUri = sharedPreferences.getString("PhotoDir", "")
					// Example: with PhotoDir empty and package name pkg, the path is the external
					// storage root, then /pkg, then a slash and the DatabaseParams string. A
					// non-empty PhotoDir replaces the first two parts.
					val pathName =
						(if (oldUri == null || oldUri.isEmpty()) Environment.getExternalStorageDirectory()
							.toString() + "/" + context.packageName else oldUri) + "/" + databaseParams.toString()
					val directory = File(pathName)
					if (pathName.isBlank() || !(directory.exists())) {
						newUri = databaseParams.getDefaultRootUri(context)
					} else {
						newUri = Uri.fromFile(directory)
						if (newUri == null) {
							newUri = databaseParams.getDefaultRootUri(context)
						}
					}
				} catch (ex: Throwable) {
					newUri = databaseParams.getDefaultRootUri(context)
				}
			} else {
				newUri = databaseParams.getDefaultRootUri(context)
			}
			newUri!!
		}

		@JvmStatic
		fun updateDbTo80() {
			var found = false
			val db = Globals.context.openOrCreateDatabase("gps", Context.MODE_PRIVATE, null)
			val cursor =
				db.rawQuery("PRAGMA table_info(Points)", arrayOf<String>())
			while (cursor.moveToNext()) {
				if (cursor.getString(1) == "Activity") {
					found = true
					break
				}
			}
			cursor.close()
			if (found) {
				db.close()
				return
			}
			db.execSQL("ALTER TABLE Points ADD COLUMN Activity int")
			db.execSQL("ALTER TABLE Points ADD COLUMN Traffic int")
			db.execSQL("UPDATE Points SET Activity=4")
			db.close()
		}

		// Adds Firm to GoodActions and GoodRests and blanks it. There is no catch, so errors reach
		// the caller after finally closes the database.
		@JvmStatic
		fun updateDbTo86(databaseParams: DatabaseParams) {
			val dbOld = SQLiteDatabase.openDatabase(
				Globals.context.getDatabasePath(
					databaseParams.fileName
				).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
			)
			try {
			dbOld.execSQL("ALTER TABLE GoodActions ADD COLUMN Firm text")
			dbOld.execSQL("UPDATE GoodActions SET Firm=''")
			dbOld.execSQL("ALTER TABLE GoodRests ADD COLUMN Firm text")
			dbOld.execSQL("UPDATE GoodRests SET Firm=''")
			} finally {
				dbOld.close()
			}
		}

		// Adds payment type and bank card columns with defaults, which SQLite also applies to
		// existing rows, so no UPDATE follows. The statements run in order, and the first failure,
		// such as a missing DocReasons67, propagates to the caller.
		@JvmStatic
		fun updateDbTo88(databaseParams: DatabaseParams) {
			val dbOld = SQLiteDatabase.openDatabase(
				Globals.context.getDatabasePath(
					databaseParams.fileName
				).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
			)
			try {
			dbOld.execSQL("ALTER TABLE Invoices ADD COLUMN PaymentType int DEFAULT 0")
			dbOld.execSQL("ALTER TABLE Invoices ADD COLUMN BankCard text DEFAULT ''")
			dbOld.execSQL("ALTER TABLE Orders ADD COLUMN PaymentType int DEFAULT 0")
			dbOld.execSQL("ALTER TABLE Orders ADD COLUMN BankCard text DEFAULT ''")
			dbOld.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN PaymentType int DEFAULT 0")
			dbOld.execSQL("ALTER TABLE ReceiptInvoices ADD COLUMN BankCard text DEFAULT ''")
			dbOld.execSQL("ALTER TABLE DocReasons67 ADD COLUMN PaymentType int DEFAULT 0")
			dbOld.execSQL("ALTER TABLE DocReasons67 ADD COLUMN BankCard text DEFAULT ''")
			} finally {
				dbOld.close()
			}
		}

		// Gives every existing row in the listed document tables its own random UUID string in a
		// new UniqueId column, one table at a time in list order. Rows inserted later get the ''
		// default unless the inserting code sets a value. DocReasons67 gets the column but no
		// UUIDs.
		@JvmStatic
		fun updateDbTo90(databaseParams: DatabaseParams) {
			val dbOld = SQLiteDatabase.openDatabase(
				Globals.context.getDatabasePath(
					databaseParams.fileName
				).absolutePath, null, SQLiteDatabase.OPEN_READWRITE
			)
			try {
			val tableNames = arrayOf<String?>(
				"Invoices",
				"Orders",
				"ReceiptInvoices",
				"PKOs",
				"Ankets",
				"TaskReports",
				"Inventories",
				"Movements",
				"Loads",
				"Unloads",
				"NewClients"
			)
			for (tableName in tableNames) {
				dbOld.execSQL("ALTER TABLE $tableName ADD COLUMN UniqueId text DEFAULT ''")
				// All IDs are read, and the cursor is closed by use, before any UPDATE runs, so
				// the table is not changed while its cursor is still open.
				val IDs: ArrayList<Int> = ArrayList()
				dbOld.rawQuery("SELECT ID FROM $tableName", arrayOf()).use { c ->
					while (c.moveToNext()) {
						IDs.add(c.getInt(0))
					}
				}
				for (ID in IDs) {
					// ?1 binds the first array element, the row ID, and ?2 the second, a fresh
					// UUID, so each row gets a distinct value. Each UPDATE is a separate statement
					// with no transaction, so an error midway leaves some rows with a UUID and the
					// rest with ''.
					dbOld.execSQL(
						"UPDATE $tableName SET UniqueId=?2 WHERE ID=?1",
						arrayOf(ID, UUID.randomUUID().toString())
					)
				}
			}
			dbOld.execSQL("ALTER TABLE DocReasons67 ADD COLUMN UniqueId text DEFAULT ''")
			} finally {
				dbOld.close()
			}
		}

		// Rewrites a stored interface class name into the ru.drarilix.print.io package, and
		// returns any name the pattern does not match as it is. The dots in the pattern are
		// unescaped, so each matches any one character, and matchEntire needs the whole string to
		// match. Example: ru.mobis.print.X, where X holds only letters, digits or underscores,
		// becomes ru.drarilix.print.io.X.
		@JvmStatic
		fun updatePrinterInterfaceName(interfaceName: String): String {
			var interfaceName = interfaceName
			// matchEntire together with \w+ means only a class directly under ru.drarilix.print is
			// moved. Example: "ru.drarilix.print.Foo" becomes "ru.drarilix.print.io.Foo".
			// "ru.drarilix.print.io.Foo" is returned unchanged, so applying this twice is harmless.
			val regex = Regex("ru.mobis.print.(\\w+)")
			val matchResult = regex.matchEntire(interfaceName)
			// With one capture group, a successful match always has two groupValues, the whole
			// match and the group, so the size check only guards the index.
			if (matchResult != null && matchResult.groupValues.size == 2) {
				val shortInterfaceName = matchResult.groupValues[1]
				interfaceName = "ru.drarilix.print.io.$shortInterfaceName"
			}
			return interfaceName
		}

		// Maps one stored preference to its new key and value and returns them as a pair; an entry
		// that no rule matches comes back unchanged. The key is tested against the two settings
		// patterns. The value is rewritten separately, according to the original key. Non-String
		// values are never changed.
		@JvmStatic
		fun updatePrinterSetting(preferenceValue: Any?, preferenceName: String): Pair<String, Any?> {
			var frForPrintName = preferenceName
			val settingsRegex = Regex("FRDriverSettings_class ru.drarilix.print.(\\w+)")
			val settingsMatchResult = settingsRegex.matchEntire(preferenceName)
			// FRDriverSettings_ keys are mapped to the FRDriverSettings_class ru.drarilix.print.fr_driver.
			// prefix (AtollFPrint11_3 is folded into AtollFPrint11), PrinterDriverSettings_ keys to the
			// PrinterDriverSettings_class ru.drarilix.print.printer_driver. prefix, as the PrinterDriver value.
			if (settingsMatchResult != null && settingsMatchResult.groupValues.size == 2) {
				val driverName = settingsMatchResult.groupValues[1]
				// Example: the key FRDriverSettings_class ru.drarilix.print.AtollFPrint11_3
				// becomes FRDriverSettings_class ru.drarilix.print.fr_driver.AtollFPrint11. A key
				// already under fr_driver does not match, because the captured group cannot
				// contain a dot.
				frForPrintName = "FRDriverSettings_class ru.drarilix.print.fr_driver." +
						if (driverName == "AtollFPrint11_3") "AtollFPrint11" else driverName
			} else {
				val printerSettingsRegex = Regex("PrinterDriverSettings_class ru.drarilix.print.(\\w+)")
				val printerSettingsMatchResult = printerSettingsRegex.matchEntire(preferenceName)
				if (printerSettingsMatchResult != null && printerSettingsMatchResult.groupValues.size == 2) {
					val driverName = printerSettingsMatchResult.groupValues[1]
					frForPrintName = "PrinterDriverSettings_class ru.drarilix.print.printer_driver.$driverName"
				}
			}
			var unchangedPreferenceValue = preferenceValue
			// run only scopes the when. The when tests the original preferenceName, so the value
			// rewrite does not depend on the key rewrite above.
			run {
				when (preferenceName) {
					"FRDriver" -> {
						if (preferenceValue is String) {
							// \w+ cannot contain a dot, and matchEntire must match the whole
							// string. So a name already under a subpackage, such as
							// ru.drarilix.print.fr_driver.X, does not match here and falls through to
							// the next pattern.
							val regex = Regex("ru.mobis.print.(\\w+)")
							val matchResult = regex.matchEntire(preferenceValue)
							if (matchResult != null && matchResult.groupValues.size == 2) {
								// Example: the value ru.mobis.print.AtollFPrint11_3 becomes
								// ru.drarilix.print.fr_driver.AtollFPrint11, and any other driver
								// name keeps its own name.
								var driverName = matchResult.groupValues[1]
								driverName =
									if (driverName != "AtollFPrint11_3") driverName else "AtollFPrint11"
								unchangedPreferenceValue = "ru.drarilix.print.fr_driver.$driverName"
							} else {
								// A value already under fr_driver is matched again so that the
								// AtollFPrint11_3 folding applies to it too. Running the method
								// twice therefore gives the same result.
								val regex2 = Regex("ru.drarilix.print.fr_driver.(\\w+)")
								val matchResult2 = regex2.matchEntire(preferenceValue)
								if (matchResult2 != null && matchResult2.groupValues.size == 2) {
									var driverName = matchResult2.groupValues[1]
									driverName =
										if (driverName != "AtollFPrint11_3") driverName else "AtollFPrint11"
									unchangedPreferenceValue = "ru.drarilix.print.fr_driver.$driverName"
								}
							}
						}
					}

					"PrinterDriver" -> {
						if (preferenceValue is String) {
							// No driver names are folded here. A value already under
							// printer_driver does not match this pattern, so it is kept.
							val regex = Regex("ru.mobis.print.(\\w+)")
							val matchResult = regex.matchEntire(preferenceValue)
							if (matchResult != null && matchResult.groupValues.size == 2) {
								val driverName = matchResult.groupValues[1]
								unchangedPreferenceValue =
									"ru.drarilix.print.printer_driver.$driverName"
							}
						}
					}

					"PrinterInterface", "FRInterface" -> {
						// Both interface keys share the same value rewrite. The key itself is left
						// as it is.
						if (preferenceValue is String) {
							unchangedPreferenceValue = updatePrinterInterfaceName(preferenceValue)
						}
					}
				}
			}
			return Pair(frForPrintName, unchangedPreferenceValue)
		}

		@JvmStatic
		fun wrapCustomSelectionActionModeCallback(
			callback: ActionMode.Callback?,
			textView: TextView
		): ActionMode.Callback? {
			// Only API 26 and 27 get the wrapper (the library's). An already wrapped callback is
			// not wrapped again, and null is returned unchanged.
			return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback)
		}

		// Reverses wrapCustomSelectionActionModeCallback: a callback wrapped by the library is
		// returned as the callback it holds. Any other callback, or null, is returned as given.
		@JvmStatic
		fun unwrapCustomSelectionActionModeCallback(
			callback: ActionMode.Callback?
		): ActionMode.Callback? {
			return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback)
		}


	}

}
