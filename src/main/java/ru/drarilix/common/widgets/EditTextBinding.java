/*
 * Holds a Material TextInputLayout together with its TextInputEditText, so both can be passed as
 * one object. Both references are final and set only in the constructor.
 */
package ru.drarilix.common.widgets;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EditTextBinding {

    public final TextInputLayout layout;
    public final TextInputEditText textEdit;

    public EditTextBinding(TextInputLayout layout, TextInputEditText textEdit) {
        this.layout = layout;
        this.textEdit = textEdit;
    }
}
