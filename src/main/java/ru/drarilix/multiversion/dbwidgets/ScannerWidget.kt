/*
 * A barcode input field that keeps an ordered list of scanned or typed strings and shows them in
 * an inner text field. Values come in through the barcode listener, the keyboard, the list dialog
 * behind the end icon, or set(). Each path except set() and typing then calls updateText to redraw
 * and saveValues to push the joined string to setter and notify the selection listener. updateText
 * sets updatingText so that its own setText calls do not write back into the list. BarcodeAdapter
 * edits a copy of the list inside the dialog, and the widget's list is only replaced when the
 * dialog's OK is pressed.
 */
package ru.drarilix.multiversion.dbwidgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.barcode.BarcodeListener

class ScannerWidget : FrameLayout, DrariLixWidget {

    lateinit var bindingLayout: ru.drarilix.catalog.huawei.databinding.ScannerWidgetBinding

    var listenerOnFocusChange: OnFocusChangeListener? = null

    var editableByKeyboard = false

    private var updatingText = false

    var getter: (() -> Any?)? = null
    var setter: ((value:Any?) -> Any?)? = null
    /**
     * Ordered barcodes; whether it holds 0, 1 or several entries decides both the displayed text
     * and whether keyboard input is allowed.
     */
    internal val value = ArrayList<String>()
    private var onSelectedListener: OnSelectedListener? = null

    /**
     * When true a new scan replaces the list; when false it is appended, so the list can grow past
     * one entry.
     */
    var singleScan = true

    /**
     * The widget's own scan receiver, attached to ExternalBarcodeSource while it has focus: a
     * scanned barcode becomes its value (replacing it when singleScan, else added), then the text
     * and the setter follow as the list dialog's OK does.
     */
    val listenerBarcodeExternal = BarcodeListener { barcode ->
        if (singleScan) value.clear()
        value.add(barcode.barcode)
        updateText()
        saveValues()
    }

    constructor(context: Context) : super(context)

    init {
        // Inflates into this frame with attachToParent true, so the binding's views are children
        // of the widget.
        bindingLayout = ru.drarilix.catalog.huawei.databinding.ScannerWidgetBinding.inflate(LayoutInflater.from(context), this, true)
        // Focuses the text field and selects all of it after the focus change is processed, so
        // input typed next overwrites the current text.
        bindingLayout.buttonScan.setOnClickListener {
            bindingLayout.textEdit.requestFocus()
            Handler().post {
                bindingLayout.textEdit.selectAll()
            }
        }

        bindingLayout.textEdit.setOnFocusChangeListener { view, hasFocus ->
            listenerOnFocusChange?.onFocusChange(view, hasFocus)
        }

        // Returns false only for an Enter key-down, which leaves that event to default handling;
        // every other editor action is consumed.
        bindingLayout.textEdit.setOnEditorActionListener { v, actionId, event ->
            val back = event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
            !back
        }

        bindingLayout.textEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The field holds a summary, not a value, when several barcodes are set
                if (editableByKeyboard && !updatingText && value.size < 2) {
                    value.clear()
                    if (!s.isNullOrEmpty()) value.add(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        bindingLayout.buttonClear.setOnClickListener {
            value.clear()
            updateText()
            saveValues()
        }

        // Opens a list dialog over a copy of the values, so deletions and edits in it are
        // discarded unless OK copies them back.
        bindingLayout.layout.setEndIconOnClickListener {
            val listView = LayoutInflater.from(context).inflate(R.layout.barcodes, null) as ListView
            val adapter = BarcodeAdapter(this, ArrayList(value))
            listView.adapter = adapter
            // Material dialogs are only usable with an AppCompat-based theme
            val typedValue = TypedValue()
            val materialDialog = if (context.theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true))
                MaterialAlertDialogBuilder(context) else null
            val dialog = if (materialDialog == null) android.app.AlertDialog.Builder(context) else null
            if (materialDialog != null) materialDialog.setView(listView) else dialog?.setView(listView)
            val onOk = DialogInterface.OnClickListener { _, _ ->
                value.clear()
                adapter.items.forEach { value.add(it.toString()) }
                updateText()
                saveValues()
            }
            if (materialDialog != null) materialDialog.setPositiveButton(R.string.ok, onOk)
            else dialog?.setPositiveButton(R.string.ok, onOk)
            // "Add" is offered only when a list can actually grow: widget enabled, keyboard
            // editing on, and multiple scans allowed.
            if ( isEnabled && editableByKeyboard && !singleScan ) {
                if (materialDialog != null) materialDialog.setNeutralButton(R.string.add, null)
                else dialog?.setNeutralButton(R.string.add, null)
            }

            val dlg: Dialog = materialDialog?.create() ?: dialog!!.create()
            // The listener is attached after show() rather than through the builder, because a
            // listener set directly on the button stops the dialog from closing when Add is
            // pressed.
            dlg.setOnShowListener {
                // A MaterialAlertDialogBuilder yields an androidx AlertDialog and the platform
                // builder yields android.app.AlertDialog, so both types are checked.
                val button = if ( dlg is AlertDialog ) dlg.getButton(AlertDialog.BUTTON_NEUTRAL) else if ( dlg is android.app.AlertDialog ) dlg.getButton(
                    android.app.AlertDialog.BUTTON_NEUTRAL) else null
                Log.assertTrue(button != null)
                button!!.setOnClickListener {
                    adapter.showEditBarcodeDialog(-1)
                }
            }
            dlg.show()
        }

        updateText()
    }

    /**
     * Also refreshes the text and input type, since whether the field accepts typing depends on
     * this flag.
     */
    fun setKeyboardEditable(editable: Boolean) {
        editableByKeyboard = editable
        updateText()
    }

    override fun get(): Any? {
        val sb=StringBuilder()
        value.forEach {
            if ( sb.isNotEmpty() )
                sb.append('\u001F')
            sb.append(it)
        }
        return sb.toString()
    }

    /**
     * Exceptions from setter are swallowed, so onSelectedListener is still notified even if
     * storing fails.
     */
    fun saveValues() {
        if (setter != null) {
            try {
                setter?.invoke(get())
            } catch (ex: Exception) {
            }
        }
        onSelectedListener?.onSelected(this)
    }



    /**
     * Keeps onSelectedListener detached while the list and text are replaced, then restores it.
     */
    override fun set(value: Any?) {
        val tmp = onSelectedListener
        onSelectedListener = null

        this.value.clear()
        value?.let {
            val str=value.toString().split("""\u001F+|\s+""".toRegex()).dropLastWhile { it.isEmpty() }
            this.value.addAll(str)
        }

       updateText()
        onSelectedListener = tmp
    }



    /**
     * Besides the frame itself, the clear and scan buttons follow the enabled state, and the input
     * type is recomputed.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        bindingLayout.buttonClear.isEnabled = enabled
        bindingLayout.buttonScan.isEnabled = enabled
        updateEnabled()
    }

    override fun setHint(hint: String) {
        bindingLayout.textEdit.hint = hint
    }

    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()

    }

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        onSelectedListener = listener
    }

    fun setTitle(title: String) {
    }

    override fun setError(error: String) {
    }

    /**
     * Routes focus listeners to the inner text field instead of the frame; the forwarding is set
     * up in init.
     */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener) {
        listenerOnFocusChange = listener
    }



    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    fun showClearButton( visible: Boolean ) {
        bindingLayout.buttonClear.visibility = if ( visible ) View.VISIBLE else View.GONE
    }

    fun updateEnabled() {
        // With two or more values the field shows a summary, so TYPE_NULL keeps it from being
        // typed over.
        val inputType = if ( editableByKeyboard && value.size < 2 )
            InputType.TYPE_CLASS_TEXT
        else
            InputType.TYPE_NULL

        bindingLayout.textEdit.inputType = inputType
    }

    /**
     * Control characters are stripped only from the displayed text; the stored values keep them.
     */
    fun updateText() {
        updatingText = true
        updateEnabled()

        when (value.size) {
            0 -> {
                bindingLayout.textEdit.setText("")
                bindingLayout.textEdit.isEnabled = isEnabled
            }
            1 -> {
                val str=value[0].replace("""\p{Cntrl}""".toRegex(),"")
                bindingLayout.textEdit.setText(str)
                bindingLayout.textEdit.isEnabled = isEnabled
            }
            else -> {
                val sb=StringBuilder()
                value.forEach {
                    if ( sb.isNotEmpty() )
                        sb.append(", ")
                    sb.append(it)
                }
                var str=sb.toString().replace("""\p{Cntrl}""".toRegex(),"")
                // For example ["111","222"] is shown as "(2): 111, 222".
                str=String.format("(%d): %s",value.count(),str)
                bindingLayout.textEdit.setText(str)
                bindingLayout.textEdit.isEnabled = isEnabled
            }
        }
        // Cleared only after every setText call, so the TextWatcher treats just real typing as
        // input.
        updatingText = false
    }


    /**
     * Backs the dialog list; items is the copy that the dialog's OK writes back into the widget.
     */
    class BarcodeAdapter(private val owner: ScannerWidget, val items: ArrayList<Any?>) : ArrayAdapter<Any?>(owner.context, R.layout.barcode_item, android.R.id.text1, items) {
        val onDeleteListener: View.OnClickListener

        init {
            // Removes the row whose position was stored in the delete button's tag by getView.
            onDeleteListener = View.OnClickListener { v ->
                items.removeAt(v.tag as Int)
                owner.saveValues()
                notifyDataSetChanged()
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val view = super.getView(position, convertView, parent)

            val textView = view.findViewById<TextView>(android.R.id.text1)
            textView.text = items[position] as CharSequence?

            val buttonDelete = view.findViewById<View>(R.id.buttonDelete)
            // Views are recycled, so the tag is reset to the current position on every bind.
            buttonDelete.tag = position
            buttonDelete.setOnClickListener(onDeleteListener)

            val widget = owner
            // Delete and tap-to-edit are offered only while the widget is enabled; editing also
            // needs keyboard editing on.
            buttonDelete.visibility = if (widget.isEnabled) View.VISIBLE else View.GONE

            textView.setOnClickListener {
                if (widget.isEnabled && widget.editableByKeyboard) showEditBarcodeDialog(position)
            }

            return view
        }

        /**
         * A position of -1 adds a new entry, and a position of 0 or more edits the entry at that
         * index.
         */
        fun showEditBarcodeDialog( position: Int ) {
            val widget = owner
            val textDialog = LayoutInflater.from(widget.context).inflate(R.layout.text_dialog, null)
            val edit = textDialog.findViewById<EditText>(android.R.id.text1).apply {
                if ( position>=0 )
                    setText(getItem(position) as CharSequence?)
                // Focus and selection are posted so they run once the field is attached, and only
                // if it is enabled.
                post {
                    if ( isEnabled ) {
                        requestFocus()
                        selectAll()
                    }
                }
            }
            val dialog = MaterialAlertDialogBuilder(widget.context).apply {
                setView(textDialog)
                // Not cancelable, so the dialog closes only through OK or Cancel, each of which
                // also handles the soft keyboard.
                setCancelable(false)
                setPositiveButton(R.string.ok) { _, _ ->
                    val newValue = edit.text.toString().trim { it <= ' ' }
                    if (newValue.isNotEmpty()) {
                        if (position >= 0) {
                            items[position] = newValue
                        } else {
                            items.add(newValue)
                        }
                        notifyDataSetChanged()
                    }
                    (widget.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.toggleSoftInputFromWindow(
                        edit.applicationWindowToken,
                        InputMethodManager.SHOW_FORCED, 0
                    )
                }
                setNegativeButton(R.string.cancel) { _, _ ->
                    (widget.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
                        edit.applicationWindowToken, 0
                    )
                }
            }
            dialog.show()
        }


    }




}
