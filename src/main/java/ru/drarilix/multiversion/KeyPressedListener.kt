package ru.drarilix.multiversion

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import ru.drarilix.catalog.huawei.R

/**
 * A key of the decimal keypad (classId 0: target is the DecimalKeyboardWidget). Digits and the
 * point go into the field, Del erases, + − × ÷ % start a calculation. Enter shows "Ok" and then
 * completes the calculation; while it shows the field's last value, it enters that value.
 */
class KeyPressedListener(private val classId: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val keyboard = target as DecimalKeyboardWidget
        when (view.id) {
            R.id.keyDel -> keyboard.sendKeyEventToControl(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            R.id.keyPlus -> keyboard.startOperation("+")
            R.id.keyMinus -> keyboard.startOperation("-")
            R.id.keyMul -> keyboard.startOperation("*")
            R.id.keyDiv -> keyboard.startOperation("/")
            R.id.keyPercent -> keyboard.startOperation("%")
            R.id.keyEnter -> {
                val label = (view as Button).text.toString()
                if (label == "Ok") keyboard.completeOperation() else keyboard.appendTextToControl(label)
            }
            else -> keyboard.appendTextToControl((view as Button).text.toString())
        }
    }
}
