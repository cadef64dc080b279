/*
 * Holds one selected value picked from a single-choice dialog built over itemsAdapter, and shows
 * it as text on buttonValue. Tapping buttonValue opens the dialog with the current value
 * pre-checked. Picking a row stores the item through set, which also feeds setter and refreshes
 * the text, and then notifies listenerSelect. buttonClear resets the value to null and notifies
 * the same way. Both click handlers are attached in init, which subclasses cannot override.
 */
package ru.drarilix.common.widgets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ListAdapter

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log

open class ComboBoxWidget : FieldWidget, DrariLixWidget {
    /**
     * Current value; it is matched against adapter items with equals to pre-check a dialog row.
     */
    var selected: Any? = null
    var listenerSelect: OnSelectedListener? = null
    var getter: (() -> Any?)? = null
    /**
     * Called on every set, including the null sent by the clear button.
     */
    var setter: ((value: Any?) -> Unit)? = null
    var itemsAdapter: ListAdapter? = null
    /**
     * Read each time the dialog opens, so a change shows on the next tap.
     */
    var title: String? = null

    override fun get(): Any? {
        return selected
    }

    /**
     * The value is stored before setter runs; a throwing setter is only logged, so the button text
     * still updates.
     */
    override fun set(value: Any?) {
        selected = value
        try {
            setter?.invoke(value)
        } catch (e: Exception) {
            Log.logError(e)
        }

        buttonValue.text = if (selected == null) "" else selected.toString()
    }

    override fun setError(e: String) {
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        listenerSelect = listener
    }

    /**
     * Unless a subclass overrides it, any call throws UnsupportedOperationException.
     */
    open fun setOnBeforeSelectListener(listener: OnBeforeSelectListener): Unit {
        throw UnsupportedOperationException()
    }

    override fun setHint(hint: String) {
        buttonValue.hint = hint
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buttonValue.isEnabled = enabled
        buttonClear.isEnabled = enabled
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    final override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        // With no adapter assigned, a tap does nothing.
        buttonValue.setOnClickListener { view ->
            if (itemsAdapter == null) return@setOnClickListener

            var builderCompat: MaterialAlertDialogBuilder? = null
            var builder: AlertDialog.Builder? = null

            // Material dialog when the theme defines actionBarStyle, the platform one otherwise
            val themeValue = TypedValue()
            if (this.context.theme.resolveAttribute(R.attr.actionBarStyle, themeValue, true)) {
                builderCompat = MaterialAlertDialogBuilder(this.context)
            } else {
                builder = AlertDialog.Builder(this.context)
            }

            // Holds the first index whose item equals selected, or -1 when nothing matches so no
            // row is checked; for example, items [A, B, C] with B selected give 1.
            var selectedIdx = -1
            for (i in 0 until itemsAdapter!!.count)
                if (itemsAdapter!!.getItem(i) == selected) {
                    selectedIdx = i;
                    break
                }
            // Calls set before notifying, so the listener reads the new value through get.
            val dlgClickListener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                set(itemsAdapter!!.getItem(which))
                listenerSelect?.onSelected(this)
            }

            // Only one builder is non-null, so exactly one of these calls runs.
            builderCompat?.setSingleChoiceItems(itemsAdapter, selectedIdx, dlgClickListener)
                ?: builder?.setSingleChoiceItems(itemsAdapter, selectedIdx, dlgClickListener)

            val dialogTitle = title
            if (builderCompat != null)
                builderCompat.setTitle(dialogTitle)
            else if (builder != null)
                builder.setTitle(dialogTitle)

            // The Material builder is created and then shown; the platform builder's show does
            // both steps.
            builderCompat?.create()?.show() ?: builder?.show()
        }
        buttonClear.setOnClickListener { view ->
            set(null)
            if (listenerSelect != null)
                listenerSelect!!.onSelected(this)
        }
    }
}
