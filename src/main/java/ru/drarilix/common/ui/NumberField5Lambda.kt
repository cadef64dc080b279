package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

class NumberField5Lambda(
    private val fieldValue: TextFieldValue,
    private val error: String?,
    private val readOnly: Boolean,
    private val interactionSource: MutableInteractionSource,
    private val colors: TextFieldColors,
    private val isShowCalculator: MutableState<Boolean>,
    private val label: String?
) : Function3<Any?, Any?, Any?, Any> {

    override fun invoke(innerTextField: Any?, composer: Any?, changed: Any?): Any {
        val function = innerTextField as Function2<Any?, Any?, Unit>
        var i = (changed as Number).toInt()
        composer as Composer
        // change flags for innerTextField
        if ((i and 0xe) == 0) {
            i = i or if (composer.changedInstance(function)) 4 else 2
        }
        // Skipping happens only when every flag reports unchanged and the composer allows
        // skipping. Otherwise the decoration is rebuilt.
        if ((i and 0x5b) != 18 || !composer.skipping) {
            val text = this.fieldValue.annotatedString.text
            val s = this.error
            val z = s != null

            // The error text is shown below the field only when error is non-null, and the same
            // null check sets the error styling through z.
            var lambda = if (s != null) composableLambda(composer, 1657826401, true, ComboboxField4Lambda(s, 7)) else null;
            // The calculator trailing content exists only for editable fields, so a read-only
            // field has no trailing content.
            var impl = if (!this.readOnly) composableLambda(composer, 827823411, true, NumberField5Lambda2(this.isShowCalculator, 0)) else null;
            val impl2 = TextFieldDefaults.contentPaddingWithoutLabel(top = 0.dp, bottom = 0.dp)
            val colors = colors
            val lambda2 = VisualTransformation.None
            val composableLambda = composableLambda(
                composer,
                1652693572,
                true,
                ComboboxField4Lambda(this.label, 8)
            )
            OutlinedTextFieldDefaults.DecorationBox(
                text,
                function,
                !this.readOnly,
                true,
                lambda2,
                this.interactionSource,
                z,
                composableLambda,  /* label function */
                null,
                null,
                impl,
                null,
                null,
                lambda,
                colors,
                impl2,
                null,
                composer,
                i shl 3 and 0x70 or 0xc36c00,
                12582912,
                72448
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
