package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Decoration of a number field: label, the error text below it, and for an editable field a
 * calculator button at the end.
 */
class NumberFieldDecoration(
    private val fieldValue: TextFieldValue,
    private val error: String?,
    private val readOnly: Boolean,
    private val interactionSource: MutableInteractionSource,
    private val colors: TextFieldColors,
    private val isShowCalculator: MutableState<Boolean>,
    private val label: String?
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        val s = this.error
        OutlinedTextFieldDefaults.DecorationBox(
            value = this.fieldValue.annotatedString.text,
            innerTextField = innerTextField,
            enabled = !this.readOnly,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            interactionSource = this.interactionSource,
            // The error text is shown below the field only when error is non-null, and the same
            // null check sets the error styling.
            isError = s != null,
            label = { ComboboxFieldContent(this.label ?: "")() },
            // The calculator trailing content exists only for editable fields, so a read-only
            // field has no trailing content.
            trailingIcon = if (!this.readOnly) {
                { IconButton(onClick = { isShowCalculator.value = true }, content = ComposableSingletons.FieldKt.lambda_1) }
            } else null,
            supportingText = if (s != null) ({ Text(s) }) else null,
            colors = colors,
            contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(top = 0.dp, bottom = 0.dp)
        )
    }
}
