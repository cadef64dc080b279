/*
 * Handles editor actions for several owners in one listener, choosing the behaviour by classId and
 * casting self to the matching owner type. Id 0 submits the search view's query. Every other id
 * hides the soft keyboard through the adapter's activity and clears the field's focus. Every
 * branch returns true, so the action is always reported as consumed.
 */
package androidx.appcompat.widget

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import ru.obvonex.drivers10.fptr.settings.OptionItemArrayAdapter

class MultiEditorActionListener(
    val classId: Int,
    val self: Any
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean =
        when (classId) {
            0 -> {
                (self as SearchView).onSubmitQuery()
                true
            }
            1 -> {
                // Only action id 6 closes the keyboard. Other actions are still consumed but
                // change nothing.
                if (actionId == 6) {
                    val inputManager = (self as OptionItemArrayAdapter).activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(v.windowToken, 0)
                    v.clearFocus()
                }
                true
            }
            else -> {
                if (actionId == 6) {
                    val inputManager = (self as OptionItemArrayAdapter).activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(v.windowToken, 0)
                    v.clearFocus()
                }
                true
            }
        }
}
