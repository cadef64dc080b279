/*
 * Outlined text-field version of the combo box. Its text edit and end icon both open one
 * single-choice dialog over itemsAdapter, titled with the field hint. A chosen item goes through
 * set, which stores it, calls setter and writes its text, and then listenerSelect is notified.
 * Bind links the widget to an external getter and setter and loads the current value at once.
 * Subclasses can run work before each dialog opens through onBeforeValueClick.
 */
package ru.drarilix.common.widgets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ListAdapter

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log

open class OutlinedComboBoxWidget : OutlinedFieldWidget, DrariLixWidget {
    /**
     * Compared with equals against adapter items to pre-check a row, and shown through toString.
     */
    var selected: Any? = null
    var listenerSelect: OnSelectedListener? = null
    /** listenerSelect under the name the document screens set it by. */
    var onSelectedListener: OnSelectedListener?
        get() = listenerSelect
        @JvmName("setOnSelectedListenerField") set(value) { listenerSelect = value }
    var listenerBeforeSelect: OnBeforeSelectListener? = null
    var getter: (() -> Any?)? = null
    var setter: ((value: Any?) -> Unit)? = null
    var itemsAdapter: ListAdapter? = null

    override fun get(): Any? {
        return selected
    }

    /** Offers adapter's items, none of them chosen (a filter's clear button). */
    fun setItemCurrent(adapter: ListAdapter) {
        // Replaces the items and clears the value; set(null) also passes null to setter, and no
        // listener is notified.
        itemsAdapter = adapter
        set(null)
    }

    /**
     * Stores both functions first, so the set(getter()) call that follows already reaches the new
     * setter, writing back the value it just read.
     */
    fun Bind(getter: () -> Any?, setter: (value: Any?) -> Unit) {
        this.getter = getter
        this.setter = setter
        this.set(getter())
    }

    /**
     * The value is stored before setter runs; a setter exception is logged, and the text is still
     * updated.
     */
    override fun set(value: Any?) {
        selected = value
        try {
            setter?.invoke(value)
        } catch (e: Exception) {
            Log.logError(e)
        }

        if (selected == null)
            // Null shows as an empty field instead of the text "null".
            bindingLayout.textEdit.setText("")
        else
            bindingLayout.textEdit.setText(selected.toString())
    }

    /**
     * A blank or whitespace-only message turns the error display off.
     */
    override fun setError(e: String) {
        bindingLayout.layout.error = e
        bindingLayout.layout.isErrorEnabled = e.isNotBlank()
    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        listenerSelect = listener
    }

    open fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        listenerBeforeSelect = listener
    }

    override fun setHint(hint: String) {
        bindingLayout.layout.hint = hint
    }

    /**
     * Hiding the end icon while disabled removes that way of opening the dialog.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        bindingLayout.textEdit.isEnabled = enabled
        bindingLayout.buttonFieldClear.isEnabled = enabled
        bindingLayout.layout.isEndIconVisible = enabled
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        // Both click targets share onValueClick, so they behave the same.
        bindingLayout.textEdit.setOnClickListener { view -> onValueClick(view) }
        bindingLayout.layout.setEndIconOnClickListener { view -> onValueClick(view) }
        // Clearing sets null and then notifies, so the listener sees get() return null.
        bindingLayout.buttonFieldClear.setOnClickListener { view ->
            set(null)
            if (listenerSelect != null)
                listenerSelect!!.onSelected(this)
        }
    }

    /**
     * The hook runs before the adapter check, so an override that assigns itemsAdapter lets this
     * same tap open the dialog.
     */
    private fun onValueClick(view: View) {
        onBeforeValueClick()
        if (itemsAdapter == null) return

        var builderCompat: MaterialAlertDialogBuilder? = null
        var builder: AlertDialog.Builder? = null

        // Material dialog when the theme defines actionBarStyle, the platform one otherwise
        val themeValue = TypedValue()
        if (context.theme.resolveAttribute(R.attr.actionBarStyle, themeValue, true)) {
            builderCompat = MaterialAlertDialogBuilder(context)
        } else {
            builder = AlertDialog.Builder(context)
        }

        // -1 when no item equals selected; the dialog then opens with no row checked.
        var selectedIdx = -1
        for (i in 0 until itemsAdapter!!.count)
            if (itemsAdapter!!.getItem(i) == selected) {
                selectedIdx = i;
                break
            }
        // Dismisses first, then stores the picked item and notifies listenerSelect.
        val dlgClickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            set(itemsAdapter!!.getItem(which))
            listenerSelect?.onSelected(this)
        }

        builderCompat?.setSingleChoiceItems(itemsAdapter, selectedIdx, dlgClickListener)
            ?: builder?.setSingleChoiceItems(itemsAdapter, selectedIdx, dlgClickListener)

        // The title is the field hint, as set by setHint.
        val dialogTitle = bindingLayout.layout.hint
        if (builderCompat != null)
            builderCompat.setTitle(dialogTitle)
        else if (builder != null)
            builder.setTitle(dialogTitle)

        // Exactly one builder exists; the platform builder's show also creates the dialog.
        builderCompat?.create()?.show() ?: builder?.show()
    }

    /**
     * Empty by default; subclasses override it.
     */
    protected open fun onBeforeValueClick() {

    }

}
