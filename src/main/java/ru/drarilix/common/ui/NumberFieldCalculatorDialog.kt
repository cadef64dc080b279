/*
 * Shows a calculator inside a dialog-styled panel and writes its result back into a text field.
 * The class draws in two steps. With classId 0 it draws the Surface, and as that Surface's content
 * it builds a second instance with the same fields and classId 1, which draws the padded Box
 * holding Calculator. When Calculator reports a result, the handler formats it, passes the text to
 * onChange, selects all of it through the two range holders and hides the calculator through
 * isShowCalculator.
 */
package ru.drarilix.common.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class NumberFieldCalculatorDialog(
    val value: String,
    val onChange: (String) -> Unit,
    val textRangeStart: MutableIntState,
    val textRangeEnd: MutableIntState,
    val isShowCalculator: MutableState<Boolean>,
    val classId: Int
) {

    @Composable
    fun invoke() {
        when (this.classId) {
            0 -> {
                // Shape, color and tonal elevation come from AlertDialogDefaults, so the panel
                // matches a standard alert dialog. The nested instance uses classId 1 so that it
                // reaches the body branch and does not nest another Surface.
                Surface(
                    shape = AlertDialogDefaults.shape,
                    color = AlertDialogDefaults.containerColor,
                    tonalElevation = AlertDialogDefaults.TonalElevation,
                    content = {
                        NumberFieldCalculatorDialog(
                            value,
                            onChange,
                            textRangeStart,
                            textRangeEnd,
                            isShowCalculator,
                            1
                        ).invoke()
                    }
                )
            }

            else -> {
                // Every classId other than 0 draws this body. The Box adds 8 dp of space above the
                // calculator only.
                Box(
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = 8.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false
                ) {
                    Calculator(
                        value,
                        remember(onChange) {
                            // The handler is rebuilt only when onChange changes. The range holders
                            // and the visibility flag are captured from the build that created it.
                            // A result becomes the field's text, selected whole; the calculator
                            // closes either way.
                            { result: Double? ->
                                if (result != null) {
                                    val text = formatCalculatorNumber(result)
                                    onChange(text)
                                    // Both ends come from the same text that was passed to
                                    // onChange, so a 5-character result gives the range 0 to 5 and
                                    // selects all of it. A null result leaves the text and the
                                    // range unchanged.
                                    textRangeStart.intValue = 0
                                    textRangeEnd.intValue = text.length
                                }
                                isShowCalculator.value = false
                            }
                        }
                    )
                }
            }
        }
    }
}
