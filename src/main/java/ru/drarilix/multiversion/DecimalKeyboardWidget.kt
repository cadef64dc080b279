/*
 * Implements an on-screen numeric keypad with a small two-operand calculator and per-field memory
 * of the last entered value. onConfigurationChanged inflates the layout and wires the keys, and
 * edits reach the focused EditText through appendTextToControl and sendKeyEventToControl.
 * startOperation stores the focused text as the first operand and shows DisplayDialog, whose edit
 * becomes the second operand. completeOperation writes the result back into the focused field and
 * closes the dialog. Focused fields collect in edits, their texts are saved on detach, and
 * onEditFocused shows a saved value on the enter key.
 */
package ru.drarilix.multiversion

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.HashSet
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log

open class DecimalKeyboardWidget : FrameLayout {
    /**
     * Text of the first operand, captured from the focused field when an operator is pressed and
     * shown by DisplayDialog.
     */
    private var op1: String = ""
    /**
     * The pending operator; the NUL character means no operation is in progress.
     */
    private var currentOperation: Char = '\u0000'
    private var displayDialog: DisplayDialog? = null
    /**
     * Second-operand edit inside DisplayDialog, set in its onCreate and cleared after completion
     * or detach; while set it takes key input instead of the focused field.
     */
    private var op2Ctrl: EditText? = null
    private var enterKey: Button? = null
    var edits : HashSet<EditText> = HashSet()
    /**
     * Whether the calculator row is toggled on; it is reapplied after each re-inflation so the
     * state survives a configuration change.
     */
    private var stateCalc: Boolean = false


    private val onKeyPressed: KeyPressedListener = KeyPressedListener(0, this)

    constructor(context: Context) : super(context) {
    }

    /**
     * Only this constructor builds the layout; the single-argument one leaves the widget empty
     * until onConfigurationChanged runs.
     */
    constructor(context: Context, attributeset: AttributeSet) : super(context, attributeset) {
        try {
            onConfigurationChanged(resources.configuration)
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    open fun setWidgetFilter(filter: WidgetFilter) {
    }

    private fun setCalcVisibility(visible: Boolean) {
        val view: View = rootView
        // Only the layout used for orientation value 1 has the calculator row, so other
        // orientations are left untouched. keyCalc and keyNoCalc get opposite visibilities, so
        // exactly one of them shows.
        if (resources.configuration.orientation == 1) {
            val rowCalc: View = view.findViewById(R.id.rowCalc)
            rowCalc.visibility = if (visible) View.VISIBLE else View.GONE
            val keyCalc: View = view.findViewById(R.id.keyCalc)
            keyCalc.visibility = if (visible) View.GONE else View.VISIBLE
            val keyNoCalc: View = view.findViewById(R.id.keyNoCalc)
            keyNoCalc.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    public final override fun onConfigurationChanged(newConfig: Configuration?) {
        // Old keys are removed before inflating into this, otherwise a rotation would stack a
        // second keypad on the first.
        this.removeAllViewsInLayout()
        var view: View
        if (resources.configuration.orientation == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.decimal_keyboard_portrait, this)
        } else {
            view = LayoutInflater.from(this.context).inflate(R.layout.decimal_keyboard, this)
        }

        this.setCalcVisibility(this.stateCalc)
        view.findViewById<View>(R.id.key0).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key1).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key2).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key3).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key4).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key5).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key6).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key7).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key8).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.key9).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.keyDel).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.keyPlus).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.keyMinus).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.keyMul).setOnClickListener(this.onKeyPressed)

        view.findViewById<View>(R.id.keyDiv).setOnClickListener(this.onKeyPressed)

        val pointKey: Button = view.findViewById(R.id.keyPoint)
        pointKey.setOnClickListener(this.onKeyPressed)
        // The point key shows the locale's decimal separator
        val format = NumberFormat.getInstance() as DecimalFormat
        format.maximumFractionDigits = 2
        format.minimumFractionDigits = 2
        val symbols = format.decimalFormatSymbols
        pointKey.text = "" + symbols.decimalSeparator
        view.findViewById<View>(R.id.keyPercent).setOnClickListener(this.onKeyPressed)

        // Looked up as nullable and null-checked, so a layout without these buttons still works;
        // keyEnter, by contrast, must exist in both layouts.
        val keyCalc: ImageButton? = view.findViewById(R.id.keyCalc)
        val keyNoCalc: ImageButton? = view.findViewById(R.id.keyNoCalc)
        if (keyCalc != null) {
            keyCalc.setOnClickListener(DecimalKeyboardWidgetClickListener(this, 0))
        }

        if (keyNoCalc != null) {
            keyNoCalc.setOnClickListener(DecimalKeyboardWidgetClickListener(this, 1))
        }

        enterKey = view.findViewById(R.id.keyEnter)
        enterKey!!.setOnClickListener(this.onKeyPressed)
        super.onConfigurationChanged(newConfig)
    }

    public final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The dialog is dismissed here because it must not outlive the view.
        if (this.displayDialog != null) {
            this.displayDialog!!.dismiss()
            this.displayDialog = null
        }
        this.op2Ctrl = null

        // Remember the last non-empty value of every edit that had focus
        val editor = Globals.context.getSharedPreferences("DecimalKeyboard", Context.MODE_PRIVATE).edit()
        val iterator = edits.iterator()
        while (iterator.hasNext()) {
            val editText = iterator.next()
            val value = editText.text.toString()
            // Empty texts are skipped, so an earlier saved value for that id is kept rather than
            // erased.
            if (value.isEmpty())
                continue
            editor.putString("LastText_" + editText.id, value)
        }
        // commit writes synchronously, so the values are stored before detach finishes.
        editor.commit()
    }

    fun onEditFocused(editText: EditText?) {
        if (editText == null) {
            setLastValue(null)
        } else {
            val value = Globals.context.getSharedPreferences("DecimalKeyboard", Context.MODE_PRIVATE).getString("LastText_" + editText.id, "")
            // A missing or empty saved value leaves the enter key text as it was; it is not reset
            // to "Ok".
            if (!value.isNullOrEmpty())
                setLastValue(value)
            edits.add(editText)
            stateCalc = false
            // Focusing a field always hides the calculator row again.
            setCalcVisibility(false)
        }
    }

    open fun setLastValue(value: String?) {
        if (enterKey == null) return
            if (value == null) {
                this.enterKey!!.text = "Ok"
            } else if (value.length == 0) {
                enterKey!!.text = "Ok"
            } else {
                enterKey!!.text = value
            }

    }

    /**
     * Only KEYCODE_DEL is acted on. A selection is deleted as a whole; otherwise the last
     * character of the text is removed, whatever the cursor position. The context must be an
     * Activity, or the cast throws.
     */
    fun sendKeyEventToControl(event: KeyEvent) {
        var target: EditText? = this.op2Ctrl
        if (target == null) {
            val focus: View? = (this.getContext() as Activity).getCurrentFocus()
            if (focus !is EditText) {
                return
            }
            target = focus
        }

        if (event.action != 1) {
            if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                val text: Editable = target!!.text
                if (target.selectionStart != target.selectionEnd) {
                    text.replace(target.selectionStart, target.selectionEnd, "")
                } else if (text.length > 0) {
                    text.delete(text.length - 1, text.length)
                }
            }
        }
    }

    fun appendTextToControl(value: String) {
        var target: EditText? = this.op2Ctrl
        if (target == null) {
            val focus: View? = (this.getContext() as Activity).getCurrentFocus()
            if (focus !is EditText) {
                return
            }
            target = focus
        }

        // Typed text replaces the selection, then the cursor collapses to just after it; with no
        // selection it is a plain insert at the cursor.
        target!!.editableText.replace(target.selectionStart, target.selectionEnd, value)
        target.setSelection(target.selectionEnd, target.selectionEnd)
    }

    fun startOperation(operation: String) {
        val focus: View? = (this.getContext() as Activity).getCurrentFocus()
        if (focus !is EditText) {
            return
        }
        // Chained operators finish the pending one first. For example, 2 + 3 then × completes the
        // addition before storing the new operator.
        if (this.currentOperation.code != 0) {
            this.completeOperation()
        }
        // op1 and currentOperation are set before show(), because DisplayDialog.onCreate reads
        // them.
        this.currentOperation = operation[0]
        this.op1 = focus.text.toString()
        if (this.displayDialog == null) {
            this.displayDialog = DisplayDialog(this.getContext())
            displayDialog!!.show()
        }
    }

    fun completeOperation() {
        stateCalc = false
        this.setCalcVisibility(false)
        // Without the dialog's edit there is no second operand; this returns before anything is
        // computed or cleared.
        if (op2Ctrl == null) {
            return
        }
        val op2Text = op2Ctrl!!.text.toString()

        var result =
            try {
                val dec = NumberFormat.getInstance() as DecimalFormat
                dec.maximumFractionDigits = 3
                dec.minimumFractionDigits = 0
                // DecimalFormat parse ignores the fraction-digit settings, and an empty or
                // non-numeric text throws ParseException, so it counts as 0.0.
                dec.parse(op1).toDouble()
            } catch (ignored: ParseException) {
                0.0
            }

        val operand =
            try {
                val dec = NumberFormat.getInstance() as DecimalFormat
                dec.maximumFractionDigits = 3
                dec.minimumFractionDigits = 0
                dec.parse(op2Text).toDouble()
            } catch (ignored: ParseException) {
                0.0
            }

        when (currentOperation) {
            '-' -> result = Math.max(result - operand, 0.0)
            '+' -> result += operand

            '*' ->  result *= operand
            '\u00D7' -> result *= operand

            '/' -> if (operand != 0.0) result /= operand
            '\u00F7' -> if (operand != 0.0) result /= operand

            '%' -> if (operand != 0.0) result /= operand
        }

        val activity = context as Activity
        val focus = activity.currentFocus
        if (focus !is EditText) return
        val format = NumberFormat.getInstance() as DecimalFormat
        format.maximumFractionDigits = 3
        format.minimumFractionDigits = 0
        // At most three fraction digits and no trailing zeros: 10 / 4 shows 2.5, and 10 / 3 shows
        // 3.333, using the locale's separator.
        val text = format.format(result)
        focus.setText(text)
        focus.setSelection(text.length, text.length)
        this.op2Ctrl = null
        displayDialog!!.dismiss()
        displayDialog = null
        this.currentOperation = '\u0000'
    }

    fun onCalcPressed() {
        stateCalc = !stateCalc
        setCalcVisibility(stateCalc)
    }

    /**
     * Floating panel that shows the first operand and the operator and provides the second-operand
     * edit.
     */
    inner class DisplayDialog(context: Context) :
        Dialog(context) {
        init {
            // Non-focusable, non-touchable translucent panel at the top of the screen
            val dialogWindow: Window? = this.window
            val attributes: WindowManager.LayoutParams = dialogWindow!!.attributes
            attributes.gravity = Gravity.TOP or Gravity.CENTER
            attributes.flags = 152
            attributes.format = -3
            dialogWindow.attributes = attributes
            this.requestWindowFeature(1)
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            this.setContentView(R.layout.calc_dialog)
            val textOp1: TextView? = this.findViewById(R.id.textOp1)
            textOp1!!.text = this@DecimalKeyboardWidget.op1

            val textOper: TextView? = this.findViewById(R.id.textOper)
            val builder = StringBuilder()
            textOper!!.text = builder.append("").append(this@DecimalKeyboardWidget.currentOperation)
                .toString()
            // Handing this edit to the widget redirects all key input into it until
            // completeOperation clears op2Ctrl.
            this@DecimalKeyboardWidget.op2Ctrl =
                this.findViewById(R.id.editOp2)
        }
    }

    interface WidgetFilter {}


}
