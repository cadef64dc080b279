/*
 * Implements text watching for several owners in one class, with classId deciding how self is cast
 * and which callback does the work. Ids 0, 1, 3 and 4, and any id outside 0 to 6, act in
 * onTextChanged. Ids 2, 5 and 6 act only in afterTextChanged, and no id acts in beforeTextChanged.
 * Each owner must be paired with its own id, because every branch casts self without checking, so
 * a mismatched pair fails with a ClassCastException.
 */
package androidx.appcompat.widget

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import okhttp3.Handshake
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbwidgets.ScannerWidget
import ru.pelsatro.dbwidgets.PlusMinusDialogApi11

class MultiTextWatcher(
    val classId: Int,
    val self: Any
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // None of the merged watchers react before the text changes
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (classId) {
            0 -> {
                // The field's current text is mirrored into mUserQuery first, so the submit,
                // voice, close and submit-area updates that follow all see the new query.
                val searchView = (self as SearchView)
                searchView.mUserQuery = searchView.mSearchSrcTextView.text
                val isEmpty = TextUtils.isEmpty(searchView.mUserQuery)
                searchView.updateSubmitButton(!isEmpty)
                // The voice button replaces the go button only for an empty, expanded query
                var voiceVisibility = View.GONE
                if (searchView.mVoiceButtonEnabled && !searchView.mIconified && isEmpty) {
                    searchView.mGoButton.visibility = View.GONE
                    voiceVisibility = View.VISIBLE
                }
                searchView.mVoiceButton.visibility = voiceVisibility
                searchView.updateCloseButton()
                searchView.updateSubmitArea()
                val newText = s?.toString() ?: ""
                // The listener fires only when the text differs from the last value seen.
                // mOldQueryText is updated in every case, so the same text arriving twice produces
                // one callback.
                if (searchView.mOnQueryChangeListener != null && !TextUtils.equals(newText, searchView.mOldQueryText)) {
                    searchView.mOnQueryChangeListener.onQueryTextChange(newText)
                }
                searchView.mOldQueryText = newText
            }
            1 -> {
                val sLen = s.toString().length

                val mdialog = (this.self as MaterialDialog)
                val md = mdialog.builder
                val positiveActive = sLen != 0
                // Any non-empty text enables the positive button here. When the length indicator
                // exists, the full length check below overrides this.
                mdialog.positiveButton.isEnabled = positiveActive
                if (mdialog.inputMinMax != null) {
                    // The indicator shows "length/maximum" only when a maximum is set.
                    if (md.inputMaxLength > 0) {
                        mdialog.inputMinMax.text = String.format(Locale.getDefault(), "%d/%d", sLen, md.inputMaxLength)
                        mdialog.inputMinMax.visibility = View.VISIBLE
                    } else mdialog.inputMinMax.visibility = View.GONE
                    // The length is invalid when it is empty, above a set maximum, or below the
                    // minimum. With a maximum of 10 and a minimum of 3, two characters are
                    // invalid, so the input is tinted with 0 and the button is disabled. Five
                    // characters show "5/10", take the widget colour and enable the button.
                    val invalidLength = !positiveActive && sLen == 0 ||
                        md.inputMaxLength > 0 && sLen > md.inputMaxLength || sLen < md.inputMinLength
                    val colorText = if (!invalidLength) md.widgetColor else 0

                    Handshake.Companion.setTint(mdialog.input, colorText)
                    mdialog.positiveButton.isEnabled = !invalidLength
                }
            }
            2 -> {}
            // Ignores the text and calls the stored function on every change.
            3 -> (this.self as Function0<*>).invoke()
            4 -> {
                val that = (this.self as OutlinedTextWidget)
                // An exception thrown while cleaning the text or inside the setter is swallowed,
                // and the selected listener still runs afterwards.
                if (that.setter != null) try {
                    var s1 = s.toString()
                    // Single-line widgets turn newlines into spaces. Every widget then has tabs
                    // and the other characters in the pattern replaced with spaces before the
                    // setter receives the text.
                    if (that.singleLine) s1 = s1.replace("\n", " ")
                    s1 = Pattern.compile("[\t\u001E\u001F]").matcher(
                        s1
                    ).replaceAll(" ")
                    if (that.setter != null) that.setter!!(s1)
                } catch (ignored: Exception) {
                }
                if (that.onSelectedListener != null) that.onSelectedListener!!.onSelected(that)
            }
            5 -> {}
            6 -> {}
            else -> {
                val that = (this.self as PlusMinusDialogApi11)
                // Commas are accepted as decimal separators, so "1,5" becomes 1.5. Text that still
                // fails to parse, including empty text, sets the value to 0.0 before the fields
                // are refreshed.
                that.value = try {
                    that.editValue.text.toString().replace(',', '.').toDouble()
                } catch (e: Exception) {
                    0.0
                }
                that.updateTextFields()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (classId) {
            2 -> {
                val textInputLayout = (this.self as TextInputLayout)
                // The first argument is false while saved state is being restored. The counter and
                // placeholder are refreshed only when each is enabled.
                textInputLayout.updateLabelState(!textInputLayout.restoringSavedState, false)
                if (textInputLayout.counterEnabled) textInputLayout.updateCounter(s)
                if (textInputLayout.placeholderEnabled) textInputLayout.updatePlaceholderText(s)
            }
            5 -> {
                // Trimming removes every character up to and including the space.
                val value = s.toString().trim { it <= ' ' }
                val scannerWidget = (this.self as ScannerWidget)
                // Only a list holding at most one entry is managed. Non-empty text is added to an
                // empty list or replaces the single entry, and empty text clears a single entry.
                // Lists with more entries are neither changed nor saved.
                if (scannerWidget.value.size <= 1) {
                    if (value.isEmpty() && scannerWidget.value.size == 1)
                        scannerWidget.value.clear()
                    else if (value.isNotEmpty()) {
                        if (scannerWidget.value.size == 0) scannerWidget.value.add(value)
                        else scannerWidget.value.set(0, value)
                    }

                    scannerWidget.saveValues()
                }
            }
            6 -> {
                // Passes the complete new text to the stored callback after every change.
                val value = s.toString()
                (this.self as Function1<String, Unit>).invoke(value)
            }
        }
    }

    private fun beforeTextChangedSearchView(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun afterTextChangedSearchView(value: Editable) {
        return
    }

    private fun beforeTextChangedMaterialDialog(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun afterTextChangedMaterialDialog(value: Editable) {
        return
    }

    private fun beforeTextChangedTextInputLayout(
        value: Int,
        arg: Int,
        arg1: Int,
        value1: CharSequence
    ) {
    }

    private fun onTextChangedTextInputLayout(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun beforeTextChangedWkSettingsActivity(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun onTextChangedWkSettingsActivity(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun beforeTextChangedOutlinedTextWidget(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun afterTextChangedOutlinedTextWidget(value: Editable) {
        return
    }

    private fun beforeTextChangedPlusMinus(value: Int, arg: Int, arg1: Int, value1: CharSequence) {
        return
    }

    private fun afterTextChangedPlusMinus(value: Editable) {
        return
    }
}
