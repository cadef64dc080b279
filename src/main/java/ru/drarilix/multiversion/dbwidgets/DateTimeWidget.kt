/*
 * Combines a date field, a time field and an optional clear button into one widget that holds a
 * single moment in a Calendar. The Calendar starts cleared, and an unset YEAR field is how the
 * pickers and set tell "no value" from a chosen moment. Tapping a field opens a Material picker.
 * Its result is merged into a Calendar and passed to set, which rewrites both field texts, and
 * then the selection listener is told. Layout attributes are read once during construction and
 * give the inner text fields their ids and the shared title prefix.
 */
package ru.drarilix.multiversion.dbwidgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedFieldWidget
import ru.drarilix.multiversion.databinding.DateTimeWidgetBinding

/**
 * Both constructors run init, so inflation and binding happen on either path; only the form with
 * attributes reads and requires id_date and id_time.
 */
class DateTimeWidget : FrameLayout, DrariLixWidget {
    lateinit var binding: DateTimeWidgetBinding
    internal var onSelectedListener: OnSelectedListener? = null

    /**
     * Хранимая дата
     */
    internal lateinit var date: Calendar


    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Инициализация виджетов
     *
     * @param context  контекст виджета
     * @param attributeSet набор атрибутов
     */
    private fun init(context: Context, attributeSet: AttributeSet?) {
        val root = LayoutInflater.from(context).inflate(R.layout.date_time_widget, this, false)
        addView(root)
        // Поиск дочерних виджетов разметки
        val buttonClear = ViewBindings.findChildViewById<MaterialButton>(root, R.id.buttonClear)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.buttonClear))
        val widgetDate = ViewBindings.findChildViewById<OutlinedFieldWidget>(root, R.id.widgetDate)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.widgetDate))
        val widgetTime = ViewBindings.findChildViewById<OutlinedFieldWidget>(root, R.id.widgetTime)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.widgetTime))
        binding = DateTimeWidgetBinding(buttonClear, widgetDate, widgetTime)
        // clear() leaves every field unset, so isSet(YEAR) stays false until a real value is set;
        // the click handlers and set treat that as the empty state.
        this.date = Calendar.getInstance()
        this.date.clear()

        val scale = resources.displayMetrics.density

        var hidden = false
        var hint: String? = null
        if (attributeSet != null) {
            // obtainStyledAttributes требует отсортированный массив атрибутов
            val styleable = intArrayOf(R.attr.clear_button, R.attr.id_date, R.attr.id_time, android.R.attr.hint).sortedArray()
            val a = context.obtainStyledAttributes(attributeSet, styleable)
            // When clear_button is true the clear button is shown (see the visibility assignment
            // below); without the attribute it stays gone.
            hidden = a.getBoolean(styleable.indexOf(R.attr.clear_button), false)
            // getResourceId returns -1 when the attribute is absent, so both ids are mandatory
            // whenever attributes are given; the inner edit texts take these ids.
            var id = a.getResourceId(styleable.indexOf(R.attr.id_date), -1)
            if (id < 0)
                throw MessageException("No id_date attribute")
            binding.dateField.bindingLayout.textEdit.id = id
            id = a.getResourceId(styleable.indexOf(R.attr.id_time), -1)
            if (id < 0)
                throw MessageException("No id_time attribute")
            binding.timeField.bindingLayout.textEdit.id = id

            hint = a.getString(styleable.indexOf(android.R.attr.hint))

            a.recycle()
        }

        binding.dateField.setOnClickListener {
            if (context !is AppCompatActivity)
                return@setOnClickListener
            // With no value yet, the picker opens on the current moment, and that fresh Calendar
            // is the one modified, so the time of day becomes the current one. When a value
            // exists, current is the stored Calendar itself and is changed in place.
            val current = if (date.isSet(Calendar.YEAR)) date else Calendar.getInstance()

            val datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(current.timeInMillis)
                .build()
            // The selection replaces the date part. The time of day is kept.
            datePicker.addOnPositiveButtonClickListener {
                // The picker reports the chosen day as midnight UTC, so its fields are read in a
                // UTC calendar. At UTC−3 that midnight is 21:00 of the previous day locally, and
                // reading it in local time would shift the date back by one.
                val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                utc.timeInMillis = it
                current.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
                set(current.time)
                onSelectedListener?.onSelected(this)
            }
            datePicker.show(context.supportFragmentManager, "Date")
        }

        if (hint != null)
            binding.dateField.title = "$hint ${context.getString(R.string.date)}"


        binding.timeField.setOnClickListener{
           if (context !is AppCompatActivity)
               return@setOnClickListener
           val current = if (date.isSet(Calendar.YEAR)) date else Calendar.getInstance()

           // Hour and minute are preselected from the stored value, or from now when empty.
           val hour = current.get(Calendar.HOUR_OF_DAY)
           val minute = current.get(Calendar.MINUTE)

            val timePicker = MaterialTimePicker.Builder()
                .setHour(hour)
                .setMinute(minute)
                .build()

            timePicker.addOnPositiveButtonClickListener {
                // Only hour and minute change; the date part and the seconds of current are kept.
                current.set(Calendar.HOUR_OF_DAY, timePicker.hour)
                current.set(Calendar.MINUTE, timePicker.minute)
                set(current.time)
                onSelectedListener?.onSelected(this)
            }

            timePicker.show(context.supportFragmentManager, "Date")


        }

        if (hint != null)
            binding.timeField.title = "$hint ${context.getString(R.string.time)}"


        binding.buttonClear.visibility = if (hidden) View.VISIBLE else View.GONE
        // Clearing also notifies the listener, so it gets the same callback for a clear as for a
        // pick.
        binding.buttonClear.setOnClickListener {
            set(null)
            onSelectedListener?.onSelected(this)
        }
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        this.onSelectedListener = listener
    }

    /**
     * Selection vetoing is not available for this widget; any call throws.
     */
    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()
    }

    /**
     * Only the date field shows the error; a blank string turns the error display off.
     */
    override fun setError(e: String) {
        binding.dateField.bindingLayout.layout.error = e
        binding.dateField.bindingLayout.layout.isErrorEnabled = e.isNotBlank()
    }

    /**
     * Each child is set explicitly because disabling the parent FrameLayout alone does not disable
     * its children.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.buttonClear.isEnabled = enabled
        binding.dateField.isEnabled = enabled
        binding.timeField.isEnabled = enabled
        super.setEnabled(enabled)
    }

    /**
     * A cleared Calendar still yields a Date here rather than null.
     */
    override fun get(): Date {
        return date.time
    }

    /**
     * Accepts only Date or null; any other type fails the cast. A Date with time 0L, e.g. Date(0),
     * is treated like null: it clears the value and empties both texts. Otherwise both texts are
     * formatted from the same moment.
     */
    override fun set(value: Any?) {
        val date = value as Date?
        if (date == null || date.time == 0L)
            this.date.clear()
        else
            this.date.time = date
        if (!this.date.isSet(Calendar.YEAR)) {
            binding.dateField.bindingLayout.textEdit.setText("")
            binding.timeField.bindingLayout.textEdit.setText("")
        } else {
            binding.dateField.bindingLayout.textEdit.setText(Log.formatDate(context, this.date.time))
            binding.timeField.bindingLayout.textEdit.setText(Log.formatTime(context, this.date.time))
        }
    }

    /**
     * Each field title is the given text followed by the localized date or time word, the same
     * scheme the hint attribute uses.
     */
    fun setTitle(title: String) {
        binding.dateField.title = "$title ${context.getString(R.string.date)}"
        binding.timeField.title = "$title ${context.getString(R.string.time)}"
    }

    /**
     * Does nothing; hints only come from the hint attribute, as title prefixes.
     */
    override fun setHint(hint: String) {
    }
}
