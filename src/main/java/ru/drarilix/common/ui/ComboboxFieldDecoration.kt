/*
 * Draws the outlined frame around a combobox's inner text field. The caller passes the inner text
 * composable, and this class adds the value text, the capped label and, when editable, a dropdown
 * arrow. The arrow reads the same expandedDelegate that ComboboxItemClick sets to false when an
 * item is picked, so it flips back as the menu closes.
 */
package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

internal class ComboboxFieldDecoration(
    private val value: Any,
    private val readOnly: Boolean,
    private val interactionSource: MutableInteractionSource,
    private val colors: TextFieldColors,
    private val expandedDelegate: MutableState<Boolean>,
    private val label: String
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        // The value goes through toString(), so an Int 5 shows as "5". Since enabled is !readOnly,
        // a read-only field is drawn with the disabled colours.
        OutlinedTextFieldDefaults.DecorationBox(
            value = value.toString(),
            innerTextField = innerTextField,
            enabled = !readOnly,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            interactionSource = interactionSource,
            isError = false,
            label = { ComboboxFieldContent(label)() },
            trailingIcon = if (readOnly) {
                // A null trailing icon leaves that slot empty, so a read-only field shows no
                // arrow.
                null
            } else {
                { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedDelegate.value) }
            },
            colors = colors,
            contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(
                top = 0.dp,
                bottom = 0.dp
            )
        )
    }
}
