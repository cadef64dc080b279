/*
 * Reacts to focus changes for several owners in one listener, picking behaviour by classId. Id 0
 * forwards the event to the search view's focus listener when one is set, and names the search
 * view rather than the focused child as the source. Other ids copy an EditText's text into the
 * option item held in its tag, and only when focus is lost, so an edit is committed once the user
 * leaves the field.
 */
package androidx.appcompat.widget

import android.view.View
import android.widget.EditText
import ru.obvonex.drivers10.fptr.settings.OptionItemArrayAdapter
import ru.obvonex.drivers10.fptr.settings.OptionItemLineEdit
import ru.obvonex.drivers10.fptr.settings.OptionItemNumericEdit

class MultiFocusChangeListener private constructor(
    val classId: Int,
    val self: Any
) : View.OnFocusChangeListener {
    constructor(searchView: SearchView) : this(0, searchView as Any)
    /**
     * The Int named ignored is never read. A classId of 1 selects the numeric-edit path, and any
     * other value selects the line-edit path.
     */
    constructor(self: OptionItemArrayAdapter, ignored: Int, classId: Int) : this(classId, self as Any)

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (classId) {
            0 -> {
                val searchView = (this.self as SearchView)
                if (searchView.mOnQueryTextFocusChangeListener != null) searchView.mOnQueryTextFocusChangeListener!!.onFocusChange(
                    searchView,
                    hasFocus
                )
            }
            1 -> {
                val editText = v as EditText
                if (!hasFocus) (editText.tag as OptionItemNumericEdit).edit = editText.text.toString()
            }
            else -> {
                val editText = v as EditText
                if (!hasFocus) (editText.tag as OptionItemLineEdit).edit = editText.text.toString()
            }
        }
    }
}
