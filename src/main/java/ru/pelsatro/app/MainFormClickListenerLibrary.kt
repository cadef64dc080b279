package ru.pelsatro.app

// Library code that the optimiser merged into MainFormClickListener (cases 1-4: MaterialDatePicker's
// input-mode toggle, the clear-text, dropdown and password-toggle end icons of TextInputLayout, all
// on the libraries' private members). Material does this work; kept aside, out of the build.
import android.text.method.PasswordTransformationMethod
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate
import com.google.android.material.textfield.PasswordToggleEndIconDelegate

internal object MainFormClickListenerLibrary {
    fun onClick(classId: Int, target: Any) {
        when (classId) {
            1 -> {
                val picker = target as MaterialDatePicker<*>
                // Confirm is enabled only while the selector holds a selected date.
                picker.confirmButton.isEnabled = picker.dateSelector.selectedItem != null
                picker.headerToggleButton.toggle()
                // Flips inputMode between 1 and 0; any value other than 1 becomes 1.
                picker.inputMode = if (picker.inputMode != 1) 1 else 0
                picker.updateToggleContentDescription(picker.headerToggleButton)
                picker.startPickerFragment()
            }
            2 -> {
                val delegate = target as ClearTextEndIconDelegate
                val editText = delegate.editText
                if (editText != null) {
                    val text = editText.text
                    if (text != null) {
                        text.clear()
                    }
                    delegate.refreshIconState()
                }
            }
            3 -> (target as DropdownMenuEndIconDelegate).showHideDropdown()
            4 -> {
                val delegate = target as PasswordToggleEndIconDelegate
                val editText = delegate.editText
                if (editText != null) {
                    // The caret position is read before the transformation changes and restored
                    // afterwards, so revealing or hiding the password keeps it in place. A
                    // negative value means no selection and is not restored.
                    val selectionEnd = editText.selectionEnd
                    val currentEditText = delegate.editText
                    if (currentEditText != null
                        && currentEditText.transformationMethod is PasswordTransformationMethod
                    ) {
                        delegate.editText.transformationMethod = null
                    } else {
                        delegate.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        delegate.editText.setSelection(selectionEnd)
                    }
                    delegate.refreshIconState()
                }
            }
        }
    }
}
