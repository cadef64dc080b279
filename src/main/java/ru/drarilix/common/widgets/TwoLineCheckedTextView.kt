/*
 * Builds a list row from two stacked one-line text views that carry the standard text1 and text2
 * ids, next to a radio button. Through Checkable, a list that sets the checked state of its rows
 * reaches the radio button, which holds all checked state and cannot be focused or clicked itself.
 */
package ru.drarilix.common.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import ru.drarilix.common.Log

class TwoLineCheckedTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Checkable {
    val check: RadioButton = RadioButton(context)

    init {
        val text = LinearLayout(context)
        val text1 = TextView(context)
        val text2 = TextView(context)
        orientation = HORIZONTAL
        setPadding(
            Log.dpToPixels(context, 12f),
            Log.dpToPixels(context, 6f),
            Log.dpToPixels(context, 7f),
            Log.dpToPixels(context, 6f)
        )
        text.orientation = VERTICAL
        // Weight 1 lets the text column take all width the radio button does not use.
        text.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f)
        text1.id = android.R.id.text1
        val paramsText1 = ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        paramsText1.rightMargin = Log.dpToPixels(context, 6f)
        gravity = Gravity.TOP
        text1.layoutParams = paramsText1
        text1.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        text1.maxLines = 1
        // A long first line keeps its start and end, with the ellipsis placed in the middle.
        text1.ellipsize = TextUtils.TruncateAt.MIDDLE
        text.addView(text1)
        text2.id = android.R.id.text2
        text2.setTextAppearance(context, android.R.style.TextAppearance_Small)
        val paramsText2 = ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        paramsText2.rightMargin = Log.dpToPixels(context, 6f)
        // This replaces the TOP gravity set earlier, so the row's children align to the bottom.
        gravity = Gravity.BOTTOM
        text2.layoutParams = paramsText2
        text2.maxLines = 1
        text.addView(text2)
        // Weight 0 keeps the radio button at its own size, centred in the row.
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f)
        params.gravity = Gravity.CENTER
        check.layoutParams = params
        // With no focus and no clicks, touches and key focus go to the row, and the list decides
        // the checked state.
        check.isFocusable = false
        check.isClickable = false
        check.isFocusableInTouchMode = false
        addView(text)
        addView(check)
    }

    override fun isChecked(): Boolean {
        return check.isChecked
    }

    override fun setChecked(checked: Boolean) {
        check.isChecked = checked
    }

    override fun toggle() {
        check.toggle()
    }
}
