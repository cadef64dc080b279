/*
 * Static helpers that turn small integer codes into indices, names and other numbers, build text
 * from cursor columns, fill metadata maps and lists, and raise null-parameter errors. The code
 * lookups branch on the argument with a when, and codes outside the listed cases either throw
 * NullPointerException or return a fallback, so callers of the throwing ones must pass only listed
 * codes. The map and builder helpers change the map, list or StringBuilder passed in, and some
 * also return a new object for the caller's next step. checkParameterNotNull reads the live call
 * stack, so the method its message names depends on the frames above it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package java9.util

import android.app.AlertDialog
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.view.ViewGroup
import android.widget.TabHost

import com.huawei.hms.push.AgentSettings

import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.ServiceConfigurationError

import java9.util.function.Consumer

import kotlin.jvm.internal.Intrinsics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.android.AndroidDispatcherFactory
import kotlinx.coroutines.android.AndroidExceptionPreHandler

import org.json.JSONObject

import ru.drarilix.common.Log
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.Metadata

/**
 * App helpers that the optimiser merged into the companion class of [Spliterator]; the interface
 * itself is the library's (android-retrostreams).
 */
object `Spliterator$_CC` {
    @JvmStatic
    fun `$default$getExactSizeIfKnown`(`$this`: Spliterator<*>): Long {
        // Returns -1 when bit 0x40 of characteristics() is clear and otherwise forwards
        // estimateSize(); with characteristics 0x50 the bit is set, so the estimate is returned.
        return if (`$this`.characteristics() and 0x40 == 0) -1L else `$this`.estimateSize()
    }

    @JvmStatic
    fun `$default$hasCharacteristics`(`$this`: Spliterator<*>): Boolean {
        // True only when bit 4 is set: 0x14 and 4 gives 4, so true, while 0x10 gives 0, so false.
        return `$this`.characteristics() and 4 == 4
    }

    @JvmStatic
    fun _getCode(`$this`: Int): Int {
        // Delegates to getType, so 1 gives 0, 2 gives 1, 3 gives 3, and any other code throws from
        // getType.
        return getType(`$this`)
    }

    @JvmStatic
    fun codeIndex(`$this`: Int): Int {
        // The mapping is not in order: 2 gives 2 but 3 gives 1.
        when (`$this`) {
            1 -> return 0
            2 -> return 2
            3 -> return 1
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun getName(`$this`: Int): String {
        // Only codes 1 and 2 have a name here, so 3 throws, unlike the three-case lookups.
        when (`$this`) {
            1 -> return "AndroidKeyStore"
            2 -> return "HwKeystore"
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun getProviderName(`$this`: Int): String {
        // Code 1 returns the same string as getName; only code 2 differs between the two lookups.
        when (`$this`) {
            1 -> return "AndroidKeyStore"
            2 -> return "HwUniversalKeyStoreProvider"
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun getType(`$this`: Int): Int {
        when (`$this`) {
            1 -> return 0
            2 -> return 1
            3 -> return 3
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun getValue(`$this`: Int): Int {
        when (`$this`) {
            1 -> return 3
            2 -> return 12
            3 -> return 15
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun valueOrCode1(`$this`: Int): Int {
        when (`$this`) {
            1 -> return 6
            2 -> return 4
            3 -> return 1
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun valueOrCode2(`$this`: Int): Int {
        when (`$this`) {
            1 -> return 2
            2 -> return 3
            3 -> return 4
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun valueOf(name: String?): Int {
        // A null name throws with its own message before the lookup. Listed names give 1 to 5 in
        // the order shown, and any other name throws IllegalArgumentException with the name
        // appended.
        if (name == null) throw NullPointerException("Name is null")
        when (name) {
            "Code128B" -> return 1
            "QR" -> return 2
            "DataMatrix" -> return 3
            "EAN13" -> return 4
            "EAN8" -> return 5
            else -> {}
        }
        throw IllegalArgumentException("No enum constant ru.drarilix.print.form_render.Cell.BarcodeType.$name")
    }

    @JvmStatic
    fun name(`$this`: Int): String {
        when (`$this`) {
            1 -> return "Demo"
            2 -> return "Normal"
            3 -> return "Pro"
            else -> {}
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun roleName(`$this`: Int): String {
        // Unknown codes give the four-letter text "null", not a null reference, so a caller cannot
        // detect them with a null check.
        when (`$this`) {
            1 -> return "Agent"
            2 -> return "Good"
            3 -> return "Client"
            else -> {}
        }
        return "null"
    }

    // Returns the characters from start up to offset + length.
    @JvmStatic
    fun subSequenceOf(`$this`: String?, offset: Int, length: Int, start: Int): String {
        // The end index is exclusive: start 2, offset 3 and length 4 give characters 2 through 6.
        // A null string, or an end past the string's length, throws.
        return `$this`!!.subSequence(start, offset + length).toString()
    }

    @JvmStatic
    fun statusName(`$this`: Int): String {
        when (`$this`) {
            1 -> return "New"
            2 -> return "Readed"
            3 -> return "Completed"
            else -> {}
        }
        // As in roleName, an unknown code yields the text "null".
        return "null"
    }

    @JvmStatic
    fun stringValueOf(`$this`: Int): String {
        when (`$this`) {
            1 -> return "SUSPEND"
            2 -> return "DROP_OLDEST"
            3 -> return "DROP_LATEST"
            else -> {}
        }
        return "null"
    }

    @JvmStatic
    fun _fromInt(t: Int): Int {
        // Undoes valueOrCode1: 6 gives 1, 4 gives 2, 1 gives 3, and any other value gives 0.
        when (t) {
            1 -> return 3
            4 -> return 2
            6 -> return 1
            else -> {}
        }
        return 0
    }

    @JvmStatic
    fun fromIntOther(value: Int): Int {
        // Undoes valueOrCode2: 2 gives 1, 3 gives 2, 4 gives 3, but unknown values fall back to 1,
        // not 0.
        when (value) {
            2 -> return 1
            3 -> return 2
            4 -> return 3
            else -> {}
        }
        return 1
    }

    @JvmStatic
    fun replaceTabLayoutParams(host: TabHost, index: Int, layoutParams: ViewGroup.LayoutParams, otherIndex: Int): ViewGroup.LayoutParams {
        // The params are set on child index before child otherIndex is read, so equal indices
        // return the params just set.
        host.tabWidget.getChildAt(index).layoutParams = layoutParams
        return host.tabWidget.getChildAt(otherIndex).layoutParams
    }

    @JvmStatic
    fun getRequired(value: Int, map: HashMap<String?, Any?>): Any {
        // Keys are decimal strings, so 7 looks up "7"; a missing key or a null value throws
        // NullPointerException.
        return map[value.toString()]!!
    }

    @JvmStatic
    fun concatLong(l: Long, sb: String): String {
        // The number goes after the text: 5 and "id" give "id5".
        return StringBuilder(sb).append(l).toString()
    }

    @JvmStatic
    fun rightOf(database: SQLiteDatabase?, paramName: String, otherDatabase: SQLiteDatabase, tableName: String, zero: String): String {
        // Only the first database is null-checked, under paramName; the lookup runs on
        // otherDatabase, and a null result throws.
        Intrinsics.checkNotNullParameter(database, paramName)
        return AgentSettings.getRight(otherDatabase, tableName, zero)!!
    }

    @JvmStatic
    fun failureOf(result: Any?): Result.Failure {
        // Input that is not a Result.Failure gives a null exception, so the !! throws
        // NullPointerException.
        val exception = (result as? Result.Failure)?.exception
        return createFailure(exception!!) as Result.Failure
    }

    @JvmStatic
    fun splitWith(i: Int, splite: String?, str: String?): List<String?> {
        // splite is a regular expression, not literal text, and i caps the parts: limit 2 on
        // "a,b,c" with "," gives "a" and "b,c"; 0 means no cap.
        return str!!.split(splite!!.toRegex(), i)
    }

    @JvmStatic
    fun putField(map: HashMap<String?, Metadata.Field>, key: String?, field: Metadata.Field, fieldName: String?, fieldType: String?): Metadata.Field {
        // The given field is stored under key, replacing any old entry, and the returned Field,
        // built from the other two arguments, is not stored.
        map[key] = field
        return Metadata.Field(fieldName, fieldType)
    }

    @JvmStatic
    fun putTable(map: HashMap<String?, Metadata.Table>, key: String?, table: Metadata.Table, tableName: String?, number: Int): Metadata.Table {
        // Same pattern as putField: the passed table is stored and a new, unstored Table is
        // returned.
        map[key] = table
        return Metadata.Table(tableName, number)
    }

    @JvmStatic
    fun addRequired(value: Int, map: HashMap<String?, Any?>, list: ArrayList<Any>) {
        // Same string-key lookup as getRequired, but the value is appended to list, and a missing
        // value throws before the list changes.
        list.add(map[value.toString()]!!)
    }

    @JvmStatic
    fun showDialog(builder: AlertDialog.Builder?, expression: String?) {
        // show() displays the dialog; its result is only null-checked, with expression used in the
        // error message.
        Intrinsics.checkNotNullExpressionValue(builder!!.show(), expression)
    }

    @JvmStatic
    fun scaledOptDouble(json: JSONObject, key: String?, fallback: Double, divisor: Double, factor: Double): Double {
        // Divides before multiplying: a stored 50 with divisor 100 and factor 2 gives 1.0.
        // fallback replaces a missing or non-numeric value before scaling.
        return json.optDouble(key, fallback) / divisor * factor
    }

    @JvmStatic
    fun dispatcherFactories(): Iterator<AndroidDispatcherFactory> {
        try {
            // Any error while building the one-element iterator is rethrown as
            // ServiceConfigurationError, keeping the original as its cause.
            return Arrays.asList(AndroidDispatcherFactory()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
    }

    @JvmStatic
    fun exceptionHandlers(): Iterator<CoroutineExceptionHandler> {
        try {
            // Same wrapping as dispatcherFactories, for a single exception pre-handler.
            return Arrays.asList<CoroutineExceptionHandler>(AndroidExceptionPreHandler()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
    }

    @JvmStatic
    fun appendColumnPair(cursor: Cursor, index: Int, builder: StringBuilder, separator: String?, otherIndex: Int) {
        // Columns "a" and "b" with separator "|" give "a|b"; a null column value is appended as
        // the text "null".
        builder.append(cursor.getString(index))
        builder.append(separator)
        builder.append(cursor.getString(otherIndex))
    }

    @JvmStatic
    fun putIndexedField(first: String?, second: String?, index: Int, map: HashMap<String?, Metadata.Field>, key: String?) {
        // Uses the three-argument Field constructor and replaces any existing entry under key.
        map[key] = Metadata.Field(index, first, second)
    }

    @JvmStatic
    fun appendText(first: String?, second: String?, third: String?, fourth: String?, activity: IDataExchangeActivity) {
        // A null part appears as "null" in the text sent to AppendText.
        activity.AppendText(first + second + third + fourth)
    }

    @JvmStatic
    fun putNewField(first: String?, second: String?, map: HashMap<String?, Metadata.Field>, key: String?) {
        map[key] = Metadata.Field(first, second)
    }

    @JvmStatic
    fun appendColumn(builder: StringBuilder, prefix: String?, cursor: Cursor, index: Int, suffix: String?) {
        builder.append(prefix)
        builder.append(cursor.getString(index))
        builder.append(suffix)
    }

    @JvmStatic
    fun appendDateAndInt(date: Date?, builder: StringBuilder, separator: String?, cursor: Cursor, index: Int) {
        // date must not be null; the column is read as an int, not a string.
        builder.append(Log.DateTimeToServerString(date!!))
        builder.append(separator)
        builder.append(cursor.getInt(index))
    }

    // Throws a NullPointerException naming the calling method and the parameter when state is 0.
    @JvmStatic
    fun checkParameterNotNull(state: Int, paramName: String?) {
        // A nonzero state returns without doing anything.
        if (state == 0) {
            val stackTrace = Thread.currentThread().stackTrace
            val name = `Spliterator$_CC`::class.java.name
            var index = 0
            // Finds this class's frame on the current stack. The first frame after that
            // run of frames is the method named in the message.
            while (stackTrace[index].className != name) index++
            while (stackTrace[index].className == name) index++
            val element = stackTrace[index]
            val message = StringBuilder("Parameter specified as non-null is null: method ")
                .append(element.className).append(".").append(element.methodName)
                .append(", parameter ").append(paramName).toString()
            val e = NullPointerException(message)
            // Drop the frames up to and including the last one of the Intrinsics class
            val classNameToDrop = Intrinsics::class.java.name
            val trace = e.stackTrace
            var last = -1
            for (i in trace.indices) {
                if (trace[i].className == classNameToDrop) last = i
            }
            // With frames Intrinsics, Intrinsics, X, Y, last is 1 and X, Y are kept; with no
            // Intrinsics frame, last stays -1 and the whole trace is kept.
            e.stackTrace = trace.copyOfRange(last + 1, trace.size)
            throw e
        }
    }
}
