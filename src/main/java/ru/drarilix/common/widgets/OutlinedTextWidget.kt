/*
 * Wraps a TextInputLayout and its TextInputEditText as one form widget that reads its settings
 * from XML attributes, shows errors and passes each edit to a setter. Bind points the setter at a
 * reflected field of a NewClientDocument and loads the field's current value. From then on the
 * text watcher turns every edit into a Double (or null) for number input types, or into cleaned
 * text otherwise, and writes it back through the setter. set() and setDouble() fill the field from
 * code: set() keeps the setter running but silences the selected listener, while setDouble() calls
 * the setter itself and detaches the watcher.
 */
package ru.drarilix.common.widgets

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.lang.reflect.Field
import java.util.regex.Pattern
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.documents.NewClientDocument

/**
 * TextInputLayout (с hint) + TextInputEditText + setError()
 */
open class OutlinedTextWidget : FrameLayout, DrariLixWidget {
    /**
     * Assigned in inflate(), which runs from every constructor, so it must not be read before
     * inflate() has run.
     */
    lateinit var bindingLayout: EditTextBinding
    @JvmField var onSelectedListener: OnSelectedListener? = null
    /**
     * Receives a Double? for number input types and a String for the others; Bind installs it.
     */
    var setter: ((Any?) -> Unit)? = null

    /**
     * Raw text with nothing replaced, unlike get().
     */
    var text: String
        get() {
            return bindingLayout.textEdit.text.toString()
        }
        set(value) {
            bindingLayout.textEdit.setText(value)
        }

    // singleLine = true по умолчанию
    var singleLine: Boolean = true
    /**
     * Stays -1 when the widget is built without attributes, so setDouble writes plain toString()
     * text; any attribute set changes the default to 2.
     */
    var precision: Int = -1

    /**
     * setDouble removes and re-adds this exact instance, so it has to remain a single object.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Number fields: blank text passes null, and unparseable text also passes null. Example:
            // "1,5" passes 1.5. Other fields pass their text.
            setter?.invoke(if ((inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) getDouble()?.getOrNull() else get())
            // Then the listener hears of the edit (set() and state restore detach it meanwhile).
            onSelectedListener?.onSelected(this@OutlinedTextWidget)
        }
    }

    var inputType: Int
        get() {
            return bindingLayout.textEdit.inputType
        }
        set(value) {
            bindingLayout.textEdit.inputType = value
        }

    var keyListener: KeyListener
        get() {
            return bindingLayout.textEdit.keyListener
        }
        set(value) {
            bindingLayout.textEdit.keyListener = value
        }

    var minWidth: Int
        get() {
            return bindingLayout.layout.minWidth
        }
        set(value) {
            bindingLayout.layout.minWidth = value
        }

    var title: String
        get() {
            return bindingLayout.layout.hint.toString()
        }
        set(value) {
            bindingLayout.layout.hint = value
        }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(attrs)
    }

    @Throws(IllegalAccessException::class)
    fun Bind(o: Any, f: Field) {
        // The target must be a NewClientDocument, or the cast throws ClassCastException before the
        // setter is installed.
        val document = o as NewClientDocument
        setter = { value ->
            f[document] = value
        }
        // Both setText calls fire the watcher, so binding at once writes the parsed text back into
        // the field, e.g. a stored 5 on a number field comes back as 5.0.
        val value = f[o] ?: return bindingLayout.textEdit.setText("").let {}
        bindingLayout.textEdit.setText("$value")
    }

    /**
     * Subclass overrides run inside the superclass constructor, before the subclass's own
     * properties are initialized, and they must assign bindingLayout.
     */
    open fun inflate() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.outlined_edit_text, this, false)
        addView(view)
        // The layout's root view has to be a TextInputLayout, or this cast throws.
        val layout = view as TextInputLayout
        val textEdit = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.text_edit)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.text_edit)
            )
        bindingLayout = EditTextBinding(layout, textEdit)
    }

    fun init(attrs: AttributeSet?) {
        inflate()
        // A generated id keeps several of these widgets on one screen from sharing the text_edit
        // id. It differs in a recreated screen, so the text is saved in this widget's own state.
        bindingLayout.textEdit.id = View.generateViewId()

        if (attrs != null) {
            val styleables = intArrayOf(
                android.R.attr.layout_height,
                android.R.attr.singleLine,
                android.R.attr.hint,
                android.R.attr.textAlignment,
                android.R.attr.inputType,
                android.R.attr.selectAllOnFocus,
                android.R.attr.focusable,
                R.attr.precision,
                R.attr.show_zero
            )
            // obtainStyledAttributes expects the attribute ids in ascending order, so each value
            // is looked up by its index in the sorted array, not in the list above.
            val styleablesSorted = styleables.sortedArray()
            val attributeArray = context.obtainStyledAttributes(attrs, styleablesSorted)
            singleLine = attributeArray
                .getBoolean(styleablesSorted.indexOf(android.R.attr.singleLine), true)
            styleablesSorted.indexOf(android.R.attr.hint).let { attributeArray.getString(it) }
                ?.also {
                    bindingLayout.layout.hint = it
                }
            // A negative result means the attribute was absent, and the edit text keeps its own
            // alignment.
            attributeArray
                .getInt(styleablesSorted.indexOf(android.R.attr.textAlignment), -1).takeIf { it >= 0 }
                ?.run {
                    bindingLayout.textEdit.textAlignment = this
                }

            precision = attributeArray.getInt(styleablesSorted.indexOf(R.attr.precision), 2)
            attributeArray.getBoolean(styleablesSorted.indexOf(R.attr.show_zero), true)

            bindingLayout.textEdit.inputType =
                attributeArray.getInt(styleablesSorted.indexOf(android.R.attr.inputType), InputType.TYPE_CLASS_TEXT)
            val selectAllOnFocus = attributeArray
                .getBoolean(styleablesSorted.indexOf(android.R.attr.selectAllOnFocus), false)
            bindingLayout.textEdit.setSelectAllOnFocus(selectAllOnFocus)
            bindingLayout.textEdit.isFocusable = attributeArray
                .getBoolean(styleablesSorted.indexOf(android.R.attr.focusable), true)
            // The default -2 equals WRAP_CONTENT and MATCH_PARENT is -1, so only an explicit size
            // such as 48dp, which resolves to pixels of 0 or more, replaces the height.
            val layoutHeight = attributeArray
                .getLayoutDimension(styleablesSorted.indexOf(android.R.attr.layout_height), -2)
            if (layoutHeight >= 0)
                bindingLayout.layout.layoutParams.height = layoutHeight


            attributeArray.recycle()
        }
        // The watcher is attached only after the attributes are applied, so setting inputType and
        // the other values here never calls the setter or the listener.
        bindingLayout.textEdit.addTextChangedListener(textWatcher)
        // Runs after inputType is set, so the singleLine setting is the last one to act on the
        // edit text.
        bindingLayout.textEdit.setSingleLine(singleLine)
    }

    open fun setOnBeforeSelectListener(onBeforeSelectListener: OnBeforeSelectListener) {
        throw UnsupportedOperationException()
    }

    override fun setOnSelectedListener(onSelectedListener: OnSelectedListener) {
        this.onSelectedListener = onSelectedListener
    }

    override fun set(value: Any?) {
        val l = onSelectedListener
        onSelectedListener = null // Suppress the listener while the text changes
        bindingLayout.textEdit.setText(value?.toString() ?: "")
        onSelectedListener = l
    }

    override fun get(): String {
        val text = bindingLayout.textEdit.text.toString()
        // In single-line mode each newline becomes a space, e.g. "a\nb" returns "a b".
        val renderedText = if (singleLine) text.replace("\n", " ") else text
        // Each of the three control characters in the class is replaced by a single space.
        val pattern = Pattern.compile("[\u0009\u001E\u001F]") //Табуляция и коды спец. символов
        val matcher = pattern.matcher(renderedText)
        return matcher.replaceAll(" ")
    }

    /**
     * A null result means blank text, and a failed Result means text that does not parse; a comma
     * is accepted as the decimal separator, so "2,75" gives 2.75.
     */
    fun getDouble(): Result<Double>? {
        val text = bindingLayout.textEdit.text.toString()
        if(text.isBlank()) return null
        return runCatching {
            text.replace(',', '.').toDouble()
        }
    }

    fun setDouble(value: Double?) {
        // The setter is called directly because the watcher is detached below and will not see
        // this text.
        try {
            setter?.invoke(value)
        } catch (e: Exception) {
            // Setter failures are ignored
        }
        // Detaching the watcher keeps the formatted text from calling the setter a second time and
        // keeps the listener from hearing this change.
        bindingLayout.textEdit.removeTextChangedListener(textWatcher)
        if (value != null) {
            // With precision 2, 1.5 becomes "1.50", or "1,50" in a locale whose decimal separator
            // is a comma; getDouble reads either form back.
            val locale = resources.configuration.locale
            bindingLayout.textEdit.setText(
                if (this.precision < 0)
                    "$value"
                else
                    String.format(locale, "%.${this.precision}f", value)
            )
        } else
            bindingLayout.textEdit.setText("")
        bindingLayout.textEdit.addTextChangedListener(textWatcher)
    }

    override fun setEnabled(enabled: Boolean) {
        // FrameLayout does not pass the enabled state down to its children, so both inner views
        // are set here as well.
        super.setEnabled(enabled)
        bindingLayout.textEdit.isEnabled = enabled
        bindingLayout.layout.isEnabled = enabled
    }

    override fun setError(e: String) {
        bindingLayout.layout.error = e
        // A blank message turns the error state off, so setError("") clears a shown error.
        bindingLayout.layout.isErrorEnabled = e.isNotBlank()
    }

    /**
     * Only the inner views change focusability; the frame's own flag stays as it is.
     */
    override fun setFocusable(focusable: Boolean) {
        bindingLayout.textEdit.isFocusable = focusable
        bindingLayout.layout.isFocusable = focusable
    }

    override fun setHint(hint: String) {
        bindingLayout.textEdit.hint = hint
    }

    fun setTextColor(color: Int) {
        bindingLayout.textEdit.setTextColor(color)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        bindingLayout.textEdit.onFocusChangeListener = l
    }

    override fun setTextAlignment(textAlignment: Int) {
        bindingLayout.textEdit.textAlignment = textAlignment
    }

    /**
     * Children do not save state under their own ids (the generated id changes between runs); only
     * this view's onSaveInstanceState is called, and as with any View that happens only when the
     * widget has an id.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) = dispatchFreezeSelfOnly(container)

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) = dispatchThawSelfOnly(container)

    /**
     * The edit text's state is nested under "text", and the restore below reads the same two keys.
     */
    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable("super", super.onSaveInstanceState())
        putParcelable("text", bindingLayout.textEdit.onSaveInstanceState())
    }

    final override fun onRestoreInstanceState(state: Parcelable) {
        val l = onSelectedListener
        onSelectedListener = null // Suppress the listener while the state is restored
        // The incoming state has to be the Bundle built by onSaveInstanceState, or this cast
        // fails.
        super.onRestoreInstanceState((state as Bundle).getParcelable("super"))
        // Restoring the text fires the watcher, so the setter still receives the restored value
        // while the listener stays silent.
        bindingLayout.textEdit.onRestoreInstanceState(state.getParcelable("text"))
        onSelectedListener = l
    }

}
