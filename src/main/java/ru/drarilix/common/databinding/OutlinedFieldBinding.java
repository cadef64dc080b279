/*
 * Holds the four views of an outlined text field: the TextInputLayout, its auto-complete text
 * edit, and a clear button and an open button. All four are fixed at construction, and the class
 * has no logic of its own.
 */
package ru.drarilix.common.databinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

public final class OutlinedFieldBinding {

	public final MaterialButton buttonFieldClear;

	public final MaterialButton buttonFieldOpen;

	public final TextInputLayout layout;

	public final MaterialAutoCompleteTextView textEdit;

	public OutlinedFieldBinding(MaterialButton buttonFieldClear, MaterialButton buttonFieldOpen,
								 TextInputLayout layout, MaterialAutoCompleteTextView textEdit) {
		this.buttonFieldClear = buttonFieldClear;
		this.buttonFieldOpen = buttonFieldOpen;
		this.layout = layout;
		this.textEdit = textEdit;
	}
}
