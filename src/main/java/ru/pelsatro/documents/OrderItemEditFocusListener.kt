/*
 * One focus handler class serves several owners, and classId picks which branch runs. Class 0
 * tells the order item's on-screen keyboard which EditText gained focus, or null when focus is
 * lost. Class 1 hides the soft keyboard once focus has left a whole group of edits. Class 4 keeps
 * a scanner widget's text and external barcode listener in step with its focus. Any other id sends
 * focus changes to a DecimalKeyboardWidget.
 */
package ru.pelsatro.documents

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbwidgets.ScannerWidget

/**
 * One focus handler class serves several owners. classId fixes what target must be, and a mismatch
 * throws ClassCastException. (Ids 2 and 3 were Material's own end-icon focus listeners, which the
 * library keeps; they are not copied here.)
 */
class OrderItemEditFocusListener(private val classId: Int, val target: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (classId) {
            0 -> {
                val activity = target as OrderItemActivity
                // v is dereferenced only when focus is gained; on loss, null is passed.
                activity.bindingLayout.keybMain!!.onEditFocused(if (hasFocus) v!! as EditText else null)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val editTexts: Array<EditText> = target as Array<EditText>
                var hasAnyFocus = false
                for (edt in editTexts) {
                    if (edt.hasFocus()) {
                        hasAnyFocus = true
                        break
                    }
                }
                // The keyboard is hidden only when no edit in the group holds focus, so moving
                // between them keeps it open.
                if (!hasAnyFocus) {
                    val imm = ContextCompat.getSystemService(v!!.context, InputMethodManager::class.java)
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
            4 -> {
                val ctrl = target as ScannerWidget
                // The text is refreshed on focus loss, before the widget's own listener hears of
                // the change.
                if (!hasFocus) { ctrl.updateText() }
                ctrl.listenerOnFocusChange?.onFocusChange(ctrl, hasFocus)
                val listener = ctrl.listenerBarcodeExternal
                // The external barcode listener is attached on focus and detached on loss, so
                // scans reach the widget only while it is focused.
                if (hasFocus) ExternalBarcodeSource.attachBarcodeListener(listener)
                else ExternalBarcodeSource.detachBarcodeListener(listener)
                // Widgets that are not keyboard-editable hide the soft keyboard as soon as they
                // gain focus.
                if (hasFocus && !ctrl.editableByKeyboard) {
                    val imm = ctrl.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v!!.windowToken, 0)
                }
            }
            else -> {
                val ctrl = target as DecimalKeyboardWidget
                ctrl.onEditFocused(if (hasFocus) v as EditText else null)
            }
        }
    }
}
