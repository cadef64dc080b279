package ru.drarilix.multiversion

import android.view.View

/**
 * Both the calc and the no-calc keys toggle the calculator row.
 */
class DecimalKeyboardWidgetClickListener(widget: DecimalKeyboardWidget, classId: Int) :
    View.OnClickListener {
    private val widget: DecimalKeyboardWidget
    private val classId: Int
    override fun onClick(view: View?) {
        // Any classId, not just 0 and 1, toggles the calculator row.
        when (classId) {
            0  ->  widget.onCalcPressed()
            else -> widget.onCalcPressed()
        }
    }

    init {
        this.widget = widget
        this.classId = classId
    }
}
