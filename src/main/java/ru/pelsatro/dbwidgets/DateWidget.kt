/*
 * A date input field that stores its value in a local Calendar and shows it as formatted text.
 * Tapping the text or the end icon opens a Material date picker. set() is the one path for every
 * change: the picker, the clear button, reset() and clear() all call it, so the calendar, the
 * optional setter callback and the text stay in step. An unset YEAR field means "no date", and
 * get() returns null in that case. The picker works in UTC milliseconds, so localToUtc and
 * utcToLocal move the year, month and day between UTC and the device zone.
 */
package ru.pelsatro.dbwidgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget

class DateWidget : OutlinedFieldWidget, View.OnClickListener, DrariLixWidget {
    lateinit var date: Calendar
    internal var onSelectedListener: OnSelectedListener? = null
    var setter: ((Any?) -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        // Clearing leaves YEAR unset, which get(), set() and onClick read as an empty field.
        date = Calendar.getInstance()
        date.clear()

        bindingLayout.textEdit.setOnClickListener(this)
        bindingLayout.layout.setEndIconOnClickListener(this)

        val scale = resources.displayMetrics.density
        // The minimum width is 130 density-independent pixels, so at density 2.0 it is 260 px.
        bindingLayout.layout.minWidth = (130 * scale).toInt()

        bindingLayout.buttonFieldClear.setOnClickListener { view -> clear() }
    }

    override fun onClick(v: View) {
        val contextActivity = context
        // The picker needs the activity's supportFragmentManager, so in any other context the
        // click does nothing.
        if (contextActivity !is AppCompatActivity)
            return

        val builder = MaterialDatePicker.Builder.datePicker()

        // A stored date preselects its own calendar day at UTC midnight; an empty field preselects
        // the current moment.
        if (date.isSet(Calendar.YEAR) && date.timeInMillis > 0)
            builder.setSelection(localToUtc(date))
        else
            builder.setSelection(Date().time)

        val datePickerFragment = builder.build()
        // The picker reports its selection as UTC milliseconds, which are turned into local
        // midnight of the same day before going through set().
        datePickerFragment.addOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener { selection -> set( utcToLocal(selection.toLong()) ); onSelectedListener?.onSelected(this) } )
        datePickerFragment.show(contextActivity.supportFragmentManager, "Date")
    }

    /** The journal filter's clear button: no date. */
    fun reset() = set(null)

    override fun set(value: Any?) {
        // The value must be a Date, and any other type throws on the cast; a Date at epoch 0 is
        // treated like null and clears the field.
        if (value != null && (value as Date).time != 0L)
            date.setTime(value)
        else
            date.clear()
        // The callback receives the raw value, even a zero-time Date. Its exceptions are logged
        // and not passed on, so the text below is still updated.
        setter?.let {
            try {
                it(value)
            } catch (e : Exception) {
                Log.logError(e)
            }
        }
        bindingLayout.textEdit.setText(if (!date.isSet(Calendar.YEAR)) "" else Log.formatDate(context, date.time))
    }

    override fun setError(e: String) {
        bindingLayout.layout.error = e
        // The error line is shown only for non-blank text, so passing "" or spaces hides it.
        bindingLayout.layout.isErrorEnabled = e.isNotBlank()
    }

    override fun setHint(hint: String) {
        bindingLayout.layout.hint = hint
    }

    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        onSelectedListener = listener
    }

    /** Empties the date, as the field's clear button does. */
    fun clear() = set(null)

    override fun get(): Date? {
        return if (date.isSet(Calendar.YEAR)) date.time else null
    }

    /**
     * Copies the local calendar day to UTC midnight. For example, 5 March in any zone becomes 5
     * March 00:00 UTC, so the picker highlights the same day whatever the device offset is.
     */
    private fun localToUtc(local: Calendar): Long {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
        return utc.timeInMillis
    }

    /**
     * Reads year, month and day in UTC and rebuilds them as local midnight. In a UTC-5 zone, 5
     * March 00:00 UTC would otherwise fall on 4 March 19:00 local time.
     */
    private fun utcToLocal(millis: Long): Date {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.timeInMillis = millis
        val local = Calendar.getInstance()
        local.clear()
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        return local.time
    }
}
