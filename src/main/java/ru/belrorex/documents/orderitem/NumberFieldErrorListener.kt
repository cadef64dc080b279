package ru.belrorex.documents.orderitem

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import androidx.lifecycle.Observer
import ru.drarilix.common.widgets.OutlinedTextWidget

/**
 * Observes the model's count error (rest short of count + bonus, or count below the unit minimum):
 * the count is shown red while it stands, else in the theme's foreground colour.
 */
class NumberFieldErrorListener(
    private val widget: OutlinedTextWidget,
    private val classId: Int,
    private val activity: Activity
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        widget.setTextColor(
            if (value == true) Color.RED
            else TypedValue().run {
                activity.theme.resolveAttribute(android.R.attr.colorForeground, this, true)
                data
            }
        )
    }
}
