/*
 * On touch, the field takes focus and shows its cursor, and returning true skips the view's own
 * touch handling. classId 0 checks for an EditText before changing the cursor; other ids cast
 * directly and throw for any other view.
 */
package ru.pelsatro.documents

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

class OrderItemTouchListener(val classId: Int) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        return when (classId) {
            0 -> {
                v.requestFocus()
                if (v is EditText) v.isCursorVisible = true
                true
            }
            else -> {
                v.requestFocus()
                (v as EditText).isCursorVisible = true
                true
            }
        }
    }
}
