/*
 * Collects app-wide static helpers under the Log companion: logging to a java.util.logging Logger
 * and to Android logcat, error and message dialogs, a suspending password prompt, a digit-string
 * checksum, date, number and money formatting and parsing, locale setup and
 * HTML-to-AnnotatedString conversion. The logging calls share the debugMode flag, which silences
 * logDebug, trace, assertTrue and printStackTrace but leaves error, special-event, system-event
 * and user-action logging on. The three dialog helpers resolve R.attr.actionBarStyle on the
 * context theme and use MaterialAlertDialogBuilder when it resolves, otherwise the platform
 * AlertDialog.Builder. The money helpers round through roundMoney to two decimals, and the
 * formatters use either the device locale or fixed server patterns.
 */
package ru.drarilix.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.widget.EditText
import android.widget.Toast

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.UrlAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import java.util.regex.Pattern

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.PrintAppPreferences

@Suppress("KDocMissingDocumentation")
abstract class Log {

    /**
     * Custom event levels: each constant wraps its text and code in a SpecialLogLevel, which
     * logSpecialEvent passes to Logger.log as the record's level.
     */
    enum class LogLevel(code: Int, text: String) {
        DOCCREATE(2001, "DOCCREATE"),
        DOCEDIT(2002, "DOCEDIT"),
        DOCDEL(2003, "DOCDEL"),
        MOBION(2004, "MOBION"),
        MOBIOFF(2005, "MOBIOFF"),
        GPSON(2006, "GPSON"),
        GPSOFF(2007, "GPSOFF"),
        GPSFAKE(2008, "GPSFAKE"),
        NETWORK_ENABLED(2009, "NETWORK_ENABLED"),
        NETWORK_DISABLED(2010, "NETWORK_DISABLED");

        @JvmField
        val level = SpecialLogLevel(text, code)
    }


    companion object {
        /**
         * When false, logDebug, both trace overloads, both assertTrue overloads and
         * printStackTrace return at once; the other logging methods ignore this flag.
         */
        @JvmField
        var debugMode = false

        /**
         * Each access calls Logger.getLogger with the app's package name, the logger that the
         * application gives its ErrorLogger; the logger is not cached in this class.
         */
        @JvmStatic
        val logger
            get() = Logger.getLogger(
                ru.drarilix.multiversion.Globals.context?.packageName ?: Log::class.java.`package`.name
            )

        /**
         * The logcat tag is the package name of the Log class, so it stays the same whatever the
         * running app's package is.
         */
        @JvmStatic
        val tag
            get() = Log::class.java.`package`.name

        @JvmStatic
        fun logError(s: String?) {
            // Passes the current thread's trace, so the logged frames begin with the trace capture
            // and this method before reaching the caller.
            logError(s, Thread.currentThread().stackTrace)
        }

        @JvmStatic
        fun logError(e: Throwable) {
            // An exception with a null or empty message is logged by its toString instead, for
            // example a bare NullPointerException logs its class name.
            logError(
                if (e.message.isNullOrEmpty()) e.toString() else e.message.orEmpty(),
                e.stackTrace
            )
        }

        @JvmStatic
        fun logError(
            message: String?,
            stackTrace: Array<StackTraceElement>?
        ) {
            val l = logger
            // A null message is logged as an empty string, so a SEVERE record is written even
            // without text.
            l.log(Level.SEVERE, message ?: "")
            // With no frames only the SEVERE line is written.
            if (stackTrace.isNullOrEmpty()) return
            val s = StringBuilder()
            // Each frame becomes a tab-indented line, and all of them go out as one FINEST record
            // after the SEVERE message.
            for (e: StackTraceElement in stackTrace) {
                s.append("\t$e" + "\n")
            }
            l.log(Level.FINEST, s.toString())
        }

        @JvmStatic
        fun logDebug(message: String) {
            if (!debugMode) return
            // Goes both to the Logger at FINE and to logcat at debug priority.
            logger.log(Level.FINE, message)
            android.util.Log.d(tag, message)
        }

        @JvmStatic
        fun trace(message: String?) {
            if (!debugMode) return
            android.util.Log.e(tag, message ?: "No error description")
            // The start of 2 skips printStackTrace's own frame and the frame that called it.
            printStackTrace(2)
        }

        @JvmStatic
        fun trace(e: Throwable) {
            if (!debugMode) return
            android.util.Log.e(tag, e.toString() + ": " + (e.message ?: "No error description"))
            val stackTrace = e.stackTrace
            if (debugMode) {
                // Starts at index 1, so the throwable's first frame is not printed.
                for (i in 1..stackTrace.size - 1) {
                    val currentElement = stackTrace[i]
                    android.util.Log.e(tag, "\t$currentElement")
                }
            }
        }

        @JvmStatic
        fun assertTrue(message: String, b: Boolean) {
            if (!debugMode) return
            if (b) return
            android.util.Log.e(tag, message)
            // Prints the trace only when the assertion fails, skipping printStackTrace's frame and
            // the frame that called it.
            printStackTrace(2)
        }

        @JvmStatic
        fun assertTrue(b: Boolean) {
            if (!debugMode) return
            if (b) return
            android.util.Log.e(tag, "Assertion failed")
            // A start of 1 skips only printStackTrace's own frame, so this method's frame is
            // printed.
            printStackTrace(1)
        }

        @JvmStatic
        fun printStackTrace(start: Int) {
            if (!debugMode) return
            // The AssertionError is never thrown; it exists only to capture the current stack,
            // whose element 0 is this method.
            val e = AssertionError()
            val stackTrace = e.stackTrace
            // start indexes that captured trace; a start at or past its size prints nothing.
            for (i in start..stackTrace.size - 1) {
                val currentElement = stackTrace[i]
                android.util.Log.e(tag, "\t$currentElement")
            }
        }

        @JvmStatic
        fun logSpecialEvent(
            s: String,
            loggingLevel: LogLevel?
        ) {
            // A null level throws NullPointerException here before anything is logged.
            logger.log(loggingLevel!!.level, s)
            android.util.Log.i(tag, s)
        }

        @JvmStatic
        fun logSystemEvent(s: String) {
            // System events are written even when debugMode is false, at FINE to the Logger and at
            // info priority to logcat.
            logger.log(Level.FINE, s)
            android.util.Log.i(tag, s)
        }

        @JvmStatic
        fun logUserAction(s: String) {
            // User actions go only to the Logger at INFO, not to logcat.
            logger.log(Level.INFO, s)
        }

        /** A short toast of message. */
        @JvmStatic
        fun toast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

        @JvmStatic
        fun alertError(context: Context, e: Throwable) {
            // The exception's message may be null, in which case the dialog shows only the title
            // and the OK button.
            alertError(
                context,
                context.getString(R.string.error),
                e.message,
                null
            )
        }

        @JvmStatic
        fun alertError(context: Context, msg: String?) {
            alertError(
                context,
                context.getString(R.string.error),
                msg,
                null
            )
        }

        @JvmStatic
        fun alertError(context: Context, resId: Int) {
            // Resolves the resource to text and delegates to the String overload.
            alertError(context, context.getString(resId))
        }

        @JvmStatic
        fun alertError(
            context: Context, error: String?, msg: String?,
            helpUri: Uri?
        ) {
            // The attribute lookup decides the builder: a theme that resolves actionBarStyle gets
            // the Material builder, any other theme gets the platform one.
            val tv = TypedValue()
            val isMaterialDesignAvailable: Boolean
            val adb: AlertDialog.Builder?
            val madb: MaterialAlertDialogBuilder?
            var dialog: Dialog? = null
            if (context.theme.resolveAttribute(
                    R.attr.actionBarStyle,
                    tv,
                    true
                )
            ) {
                isMaterialDesignAvailable = true
                adb = null;
                madb = MaterialAlertDialogBuilder(context)
            } else {
                isMaterialDesignAvailable = false;
                madb = null;
                adb = AlertDialog.Builder(context)
            }
            // Exactly one builder is non-null; the Material builder's setters return it, so the
            // elvis falls through to the platform builder only when madb is null.
            madb?.setTitle(error) ?: adb?.setTitle(error)
            madb?.setMessage(msg) ?: adb?.setMessage(msg)
            // The Help button is added only when a URI is given; tapping it starts an ACTION_VIEW
            // intent for that URI.
            if (helpUri != null) {
                val listener = DialogInterface.OnClickListener { _, _ ->
                    val intent =
                        Intent(Intent.ACTION_VIEW)
                    intent.data = helpUri
                    context.startActivity(intent)
                }
                madb?.setNeutralButton(R.string.help, listener)
                    ?: adb?.setNeutralButton(R.string.help, listener)
            }
            // The OK button has no listener, so tapping it just closes the dialog.
            madb?.setPositiveButton(R.string.ok, null)
                ?: adb?.setPositiveButton(R.string.ok, null)
            try {
                if (isMaterialDesignAvailable) {
                    dialog = madb?.create()
                    dialog?.show()
                }
                // dialog stays null on the platform path, so this line shows the platform dialog
                // only when the Material one was not created.
                if (dialog == null) adb?.create()?.show()
            } catch (e: Exception) {
                // Ошибки показа диалога игнорируются
            }
        }

        @JvmStatic
        fun alertMessage(
            context: Context,
            title: String?,
            msg: String?
        ) {
            // Same dialog construction as the four-argument alertError, without the Help button.
            val tv = TypedValue()
            val isMaterialDesignAvailable: Boolean
            val adb: AlertDialog.Builder?
            val madb: MaterialAlertDialogBuilder?
            var dialog: Dialog? = null
            if (context.theme.resolveAttribute(
                    R.attr.actionBarStyle,
                    tv,
                    true
                )
            ) {
                isMaterialDesignAvailable = true
                adb = null;
                madb = MaterialAlertDialogBuilder(context)
            } else {
                isMaterialDesignAvailable = false;
                madb = null;
                adb = AlertDialog.Builder(context)
            }
            madb?.setTitle(title) ?: adb?.setTitle(title)
            madb?.setMessage(msg) ?: adb?.setMessage(msg)
            madb?.setPositiveButton(R.string.ok, null)
                ?: adb?.setPositiveButton(R.string.ok, null)
            try {
                if (isMaterialDesignAvailable) {
                    dialog = madb?.create()
                    dialog?.show()
                }
                if (dialog == null) adb?.create()?.show()
            } catch (e: Exception) {
                // Ошибки показа диалога игнорируются
            }
        }

        /**
         * Запросить у пользователя пароль. Если пароль не задан, сразу возвращается true.
         */
        @JvmStatic
        suspend fun checkPassword(activity: Activity, password: String?): Boolean =
            suspendCoroutine { continuation ->
                if (!password.isNullOrBlank()) {
                    // For a non-blank password the coroutine stays suspended until the user
                    // confirms, taps Cancel or cancels the dialog; OK resumes with the comparison
                    // result and the other two with false.
                    val tv = TypedValue()
                    val adb: AlertDialog.Builder?
                    val madb: MaterialAlertDialogBuilder?
                    var dialog: Dialog? = null
                    if (activity.theme.resolveAttribute(
                            R.attr.actionBarStyle,
                            tv,
                            true
                        )
                    ) {
                        adb = null
                        madb = MaterialAlertDialogBuilder(activity)
                    } else {
                        madb = null
                        adb = AlertDialog.Builder(activity)
                    }
                    // The layout must contain an EditText with id R.id.password, which the OK
                    // handler reads.
                    madb?.setView(R.layout.password_material)
                        ?: adb?.setView(R.layout.password_material)
                    // Нажатие обрабатывается в OnShowListener
                    val positiveListener = DialogInterface.OnClickListener { _, _ -> }
                    madb?.setPositiveButton(R.string.ok, positiveListener)
                        ?: adb?.setPositiveButton(R.string.ok, positiveListener)
                    // Cancel resumes with false; the dialog's default button handling closes it.
                    val negativeListener =
                        DialogInterface.OnClickListener { _, _ -> continuation.resume(false) }
                    madb?.setNegativeButton(R.string.cancel, negativeListener)
                        ?: adb?.setNegativeButton(R.string.cancel, negativeListener)
                    // Back press or touch outside cancels the dialog and also resumes with false.
                    val cancelListener =
                        DialogInterface.OnCancelListener { continuation.resume(false) }
                    madb?.setOnCancelListener(cancelListener)
                        ?: adb?.setOnCancelListener(cancelListener)
                    if (madb != null) {
                        dialog = madb.create()
                    }
                    // On the platform path dialog is still null, so adb is non-null there and the
                    // assertion holds.
                    val passwordDialog: Dialog = dialog ?: adb!!.create()
                    // The buttons exist only once the dialog is shown, so the OK button's own
                    // click listener is replaced here, after show.
                    passwordDialog.setOnShowListener {
                        // MaterialAlertDialogBuilder creates an androidx.appcompat AlertDialog and
                        // the platform builder an android.app.AlertDialog, so both types are
                        // checked to reach the positive button.
                        val positiveButton = when (passwordDialog) {
                            is androidx.appcompat.app.AlertDialog ->
                                passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE)

                            is AlertDialog ->
                                passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE)

                            else -> null
                        }
                        positiveButton?.setOnClickListener {
                            val edit = passwordDialog.findViewById<EditText>(R.id.password)
                            // The match is exact, case-sensitive and untrimmed; if the field is
                            // not found the null text never equals the password and the result is
                            // false.
                            val isValid = edit?.text?.toString() == password
                            passwordDialog.dismiss()
                            continuation.resume(isValid)
                        }
                    }
                    passwordDialog.show()
                } else {
                    // A null or blank password passes without showing any dialog.
                    continuation.resume(true)
                }
            }

        /**
         * Weights for addCheckDigits; a prefix of n digits uses the last n weights, starting at
         * index 11 - n.
         */
        @JvmField
        val innCoef = intArrayOf(3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8)

        @JvmStatic
        fun checkInn(inn: String): Boolean {
            val innStr = inn.trim()
            // Only exactly 10 or 12 digits after trimming are checked; anything else is rejected
            // at once.
            if (!Pattern.compile("\\d{10}|\\d{12}").matcher(innStr).matches()) return false
            // A 10-digit value keeps 9 leading digits and a 12-digit value keeps 10; the stripped
            // tail is recomputed and the whole string compared.
            val size = innStr.length - if (innStr.length == 12) 2 else 1
            val test = innStr.substring(0, size)
            val nkey = addCheckDigits(
                innStr.length,
                test
            )
            return nkey == innStr
        }

        @JvmStatic
        fun addCheckDigits(
            size: Int,
            inn: String
        ): String {
            // Ends the recursion once the prefix reaches the requested length; input already that
            // long is returned unchanged.
            if (inn.length >= size) return inn

            // For 9 digits start is 2, so weights 2, 4, 10, 3, 5, 9, 4, 6, 8 apply; for 10 digits
            // start is 1 and for 11 digits start is 0.
            val start = 11 - inn.length
            var key = -1
            try {
                var sum = 0
                var inncntr = 0
                var i = 0
                while (i < inn.length) {
                    // Subtracting the code of '0' turns each digit character into its value before
                    // weighting.
                    sum += (inn[i].code - '0'.code) * innCoef[start + inncntr]
                    ++i
                    ++inncntr
                }
                key = sum % 11

                // Two reductions make one digit: a sum of 120 gives 120 % 11 = 10, then 10 % 10 =
                // 0.
                key %= 10
            } catch (e: Exception) {
            }
            // Appends the digit and recurses, so a 12-digit check computes the 11th digit from 10
            // and then the 12th from those 11.
            return addCheckDigits(size, inn + key)
        }

        @JvmStatic
        fun checkSelfPermission(
            context: Context,
            vararg permissions: String
        ): Boolean {
            // Returns false at the first permission not granted; with no permissions passed the
            // result is true.
            for (permission in permissions) if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
            return true
        }

        @JvmStatic
        fun getPrecision(language: Locale): Int {
            val nf = NumberFormat.getInstance(language)
            // Takes the fraction digits of the currency that the locale's NumberFormat reports;
            // pseudo-currencies report -1, which is clamped to 0.
            val precision = nf.currency.defaultFractionDigits
            return if (precision < 0) 0 else precision
        }

        @JvmStatic
        fun dpToPixels(context: Context, dp: Float): Int {
            // Multiplies by screen density and rounds half up, so 3 dp at density 1.5 gives 4.5
            // and then 5 pixels.
            return (context.resources.displayMetrics.density * dp).roundToInt()
        }

        @JvmStatic
        fun formatDate(context: Context, date: Date): String {
            // The Android DateFormat helpers follow the device's locale and user date and time
            // settings.
            return DateFormat.getDateFormat(context).format(date)
        }

        @JvmStatic
        fun formatDateLong(
            context: Context, date: Date
        ): String {
            return DateFormat.getLongDateFormat(context).format(date)
        }

        @JvmStatic
        fun formatDateTime(
            context: Context, date: Date
        ): String {
            // Joins the device date and time formats with one space.
            return ((DateFormat.getDateFormat(context).format(date) + " "
                    + DateFormat.getTimeFormat(context).format(date)))
        }

        @JvmStatic
        fun formatTime(
            context: Context, date: Date
        ): String {
            return DateFormat.getTimeFormat(context).format(date)
        }

        @JvmStatic
        fun DateToServerString(date: Date): String {
            // A Date at epoch zero is treated as empty and yields an empty string.
            if (date.time == 0L) return ""
            val formatter = java.util.Formatter()
            // Produces day.month.four-digit-year with two-digit day and month, in the default time
            // zone.
            formatter.format(
                "%td.%tm.%tY",
                date, date, date
            )
            val result = formatter.toString()
            formatter.close()
            return result
        }

        @JvmStatic
        fun DateTimeToServerString(date: Date): String {
            if (date.time == 0L) return ""
            val formatter = java.util.Formatter()
            formatter.format(
                "%td.%tm.%tY %tH:%tM:%tS",
                date, date, date, date, date, date
            )
            val result = formatter.toString()
            formatter.close()
            return result
        }

        @JvmStatic
        fun DateTimeToServerString(date: Calendar): String {
            // Reads the calendar's own fields in its own time zone; MONTH counts from zero, hence
            // the + 1, and unlike the Date overload there is no empty case.
            val formatter = java.util.Formatter()
            formatter.format(
                "%02d.%02d.%04d %02d:%02d:%02d",
                date[Calendar.DAY_OF_MONTH],
                date[Calendar.MONTH] + 1,
                date[Calendar.YEAR],
                date[Calendar.HOUR_OF_DAY],
                date[Calendar.MINUTE],
                date[Calendar.SECOND]
            )
            val result = formatter.toString()
            formatter.close()
            return result
        }

        @JvmStatic
        fun ServerDateToDateTime(stringDate: String): Date {
            var result = Date()
            try {
                // Parts are split on single spaces, so text with two spaces in a row yields an
                // empty middle part and more than two parts.
                val datetime = stringDate.trim { it <= ' ' }
                    .split("\\ ".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // More than two parts, or none (as for blank input), returns the current date and
                // time.
                if (datetime.size > 2) return result
                if (datetime.size == 0) return result
                val dateString = datetime[0]
                    .split("\\.".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val day = dateString[0].toInt()
                val month = dateString[1].toInt()
                // The deprecated Date constructor counts years from 1900 and months from zero,
                // hence the -1900 here and month - 1 below.
                val year = dateString[2].toInt() - 1900
                // With a time part, hour, minute and second are all required; a missing field
                // throws and the catch returns the current date.
                if (datetime.size > 1) {
                    val timeString = datetime[1]
                        .split("\\:".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val hour = timeString[0].toInt()
                    val minute = timeString[1].toInt()
                    val second = timeString[2].toInt()
                    result = Date(year, month - 1, day, hour, minute, second)
                } else {
                    result = Date(year, month - 1, day)
                }
            } catch (e: Exception) {
                // Не получилось, возвращаем текущую дату и время
                return result
            }
            return result
        }

        /**
         * Расчёт налога, включённого в цену
         */
        @JvmStatic
        fun extractVat(price: Double, vatRate: Double): Double {
            // Takes the tax already inside a price: 120 at 20 percent gives 120 * 20 / 120 = 20.
            return roundMoney(roundMoney(price) * vatRate / (100 + vatRate))
        }

        /**
         * Применить скидку
         */
        @JvmStatic
        fun applyDiscount(price: Double, discount: Double): Double {
            // Rounds the price, subtracts the rounded discount and rounds again: 99.99 with 10
            // percent gives a discount of 10.00 and a result of 89.99.
            val priceRound = roundMoney(price)
            return roundMoney(priceRound - getDiscount(priceRound, discount))
        }

        /**
         * Расчёт скидки
         */
        @JvmStatic
        fun getDiscount(price: Double, discount: Double): Double {
            val priceRound = roundMoney(price)
            // The unrounded 99.99 * 10 / 100 = 9.999 rounds to 10.00.
            return roundMoney(priceRound * discount / 100)
        }

        /**
         * Округление денежной суммы до копеек
         */
        @JvmStatic
        fun roundMoney(value: Double): Double {
            // Infinity and NaN pass through unchanged; roundToInt would throw on NaN.
            if (value.isInfinite()) return value
            // Rounds half up through whole cents: 12.344 becomes 1234.4, then 1234, then 12.34.
            // The cents must fit in an Int, so values beyond about 21 million are clamped by
            // roundToInt.
            return if (value.isNaN()) value else (value * 100).roundToInt() / 100.0
        }

        /**
         * Накопление суммы с переносом ошибки округления на текущее значение
         */
        @JvmStatic
        fun correctRunningSum(
            financialValue: Double,
            runningSum: MoneyUtils.RunningSum
        ):
                Pair<Double, MoneyUtils.RunningSum> {
            // The state keeps the exact total and the total already handed out rounded; the
            // difference between them, rounded to cents, is added to this item so the handed-out
            // total follows the exact one.
            val value = roundMoney(financialValue)
            val newSum = runningSum.sum + financialValue
            val newFinancialSum = runningSum.money + value
            val diff = roundMoney(newSum - newFinancialSum)
            // Example from an empty state with 0.333 three times: 0.33 (exact 0.333, given 0.33),
            // then 0.34 since 0.666 - 0.66 rounds to 0.01, then 0.33, totalling 1.00.
            return Pair(value + diff, MoneyUtils.RunningSum(newFinancialSum + diff, newSum))
        }

        /**
         * Конвертер из double(это не денежное значение) в строковое представление
         */
        @JvmStatic
        fun formatDoubleTrimZeros(value: Double): String {
            // Uses the default-locale NumberFormat, so grouping separators and the decimal mark
            // depend on the device.
            var retVal = NumberFormat.getInstance().format(value)
            // Убираем .0 у целых значений
            if (retVal.endsWith(".0") || retVal.endsWith(",0")) {
                // Covers both the point and the comma decimal mark.
                retVal = retVal.substring(0, retVal.length - 2)
            }
            return retVal
        }

        /**
         * Двухдесятичный формат для денежного значения
         * showZero = флаг отображения пустой строки или нуля
         */
        @JvmStatic
        fun formatSum(
            locale: Locale?,
            currency: Currency?,
            sum: Double,
            showZero: Boolean,
            showCurrencySign: Boolean
        ): String {
            // A zero sum becomes an empty string unless showZero is set.
            if (sum == 0.0 && !showZero) return ""
            if (!showCurrencySign) {
                // This branch ignores the locale argument and formats with the default locale to
                // exactly two decimals, without a currency sign.
                val nf = NumberFormat.getInstance() as DecimalFormat
                nf.maximumFractionDigits = 2
                nf.minimumFractionDigits = 2
                return nf.format(sum)
            }
            val cf = NumberFormat.getCurrencyInstance(locale)
            cf.currency = currency
            // The currency set here decides which sign the locale's currency format prints.
            return cf.format(sum)
        }

        @JvmStatic
        fun formatDoubleNoLocale(
            value: Double,
            trimZeros: Boolean,
            minDigits: Int,
            maxDigits: Int
        ): String {
            // A zero value returns an empty string when trimZeros is false.
            if (value == 0.0 && !trimZeros)
                return ""
            // The shared Formatter.formatSum is cloned so that changing the digit limits does not
            // alter it for other callers.
            return (Formatter.formatSum.clone() as DecimalFormat).apply {
                maximumFractionDigits = maxDigits
                minimumFractionDigits = minDigits
            }.format(value)
        }

        /**
         * Формат числа для сервера: точка как разделитель, без группировки, до 5 знаков после запятой
         */
        @JvmStatic
        fun formatDoubleToServer(value: Double): String {
            // No grouping, a point as decimal mark and at most five decimals with trailing zeros
            // dropped: 1234.5 gives 1234.5, and 0.1234567 gives 0.12346.
            val nf = DecimalFormat().apply { isGroupingUsed = false }
            val dfs = DecimalFormatSymbols().apply { decimalSeparator = '.'; }
            nf.decimalFormatSymbols = dfs
            nf.maximumFractionDigits = 5
            nf.minimumFractionDigits = 0
            return nf.format(value)
        }

        /**
         * Преобразовать строку в double. Строка разделителем целой и дробной части может иметь и точку и запятую.
         */
        @JvmStatic
        fun parseDoubleOrNull(s: String): Double? {
            // Characters matched by Formatter.reDoubleChars are removed first, then a comma
            // becomes a point; text that still does not parse returns null.
            return Formatter.reDoubleChars.replace(s, "").replace(',', '.').toDoubleOrNull()
        }

        @JvmStatic
        fun paymentTypeFromId(id: Int): PaymentType {
            // Every call builds a new instance; ids other than 1 and 2 map to the empty type.
            return when (id) {
                1 -> PaymentTypeCash()
                2 -> PaymentTypeCard()
                else -> PaymentTypeEmpty()
            }
        }

        @JvmStatic
        fun createLocaleContext(baseContext: Context): Context {
            // A null locale in the preferences throws NullPointerException at the !! below.
            val prefs = PrintAppPreferences(1, baseContext, false)
            val locale = prefs.locale
            val configuration: Configuration
            // From API 24 a new context is built from the changed configuration; before that the
            // base context's resources are updated and the same context returned.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration = baseContext.resources.configuration
                createLocaleConfiguration(configuration, locale!!)
                baseContext.createConfigurationContext(configuration)
            } else { // Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                val resources = baseContext.resources
                configuration = resources.configuration
                createLocaleConfiguration(configuration, locale!!)
                resources.updateConfiguration(configuration, resources.displayMetrics)
                baseContext
            }
        }

        @JvmStatic
        fun createLocaleConfiguration(
            configuration: Configuration,
            locale: Locale
        ) {
            // Both branches set the layout direction as well, so right-to-left locales mirror the
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale)
                configuration.setLayoutDirection(locale)
            } else {
                configuration.locale = locale
                configuration.setLayoutDirection(locale)
            }
        }

        /**
         * Переделать простой html-текст в текст с форматированием. Поддерживаются жирный шрифт, курсив,
         * подчёркивание, цвет текста и ссылки.
         */
        @OptIn(ExperimentalTextApi::class)
        @JvmStatic
        fun htmlToAnnotatedString(htmlText: String): AnnotatedString {
            // The plain text is appended first and the spans are then applied at the same offsets,
            // which match because the text is identical.
            return buildAnnotatedString {
                val spanned = Html.fromHtml(htmlText)
                append(spanned.toString())

                // Asking for Any collects all spans; kinds not handled below are dropped.
                val spans = spanned.getSpans(0, spanned.length, Any::class.java)

                spans.forEach { span ->
                    val start = spanned.getSpanStart(span)
                    val end = spanned.getSpanEnd(span)

                    when (span) {
                        is StyleSpan -> {
                            // Other style values, such as NORMAL, add nothing.
                            when (span.style) {
                                android.graphics.Typeface.BOLD -> addStyle(
                                    style = SpanStyle(fontWeight = FontWeight.Bold),
                                    start = start,
                                    end = end
                                )

                                android.graphics.Typeface.ITALIC -> addStyle(
                                    style = SpanStyle(fontStyle = FontStyle.Italic),
                                    start = start,
                                    end = end
                                )

                                android.graphics.Typeface.BOLD_ITALIC -> addStyle(
                                    style = SpanStyle(
                                        fontWeight = FontWeight.Bold,
                                        fontStyle = FontStyle.Italic
                                    ),
                                    start = start,
                                    end = end
                                )
                            }
                        }

                        is UnderlineSpan -> addStyle(
                            style = SpanStyle(textDecoration = TextDecoration.Underline),
                            start = start,
                            end = end
                        )

                        is ForegroundColorSpan -> addStyle(
                            style = SpanStyle(color = Color(span.foregroundColor)),
                            start = start,
                            end = end
                        )

                        is URLSpan -> {
                            // Links get a fixed blue, underlined style regardless of any colour
                            // span over the same range.
                            addStyle(
                                style = SpanStyle(
                                    color = Color.Blue,
                                    textDecoration = TextDecoration.Underline
                                ),
                                start = start,
                                end = end
                            )
                            // The URL annotation keeps the link target on the range, so a consumer
                            // of the AnnotatedString can read the URL back by position.
                            addUrlAnnotation(UrlAnnotation(span.url), start, end)
                        }
                    }
                }
            }
        }
    }
}
