/*
 * Offers the field's last value as a one-item menu, and picking it closes the menu and reports the
 * value. With classId 0 the class draws a 100 dp wide Surface with the theme's small shape. As
 * that Surface's content it builds a second instance with classId 1, which draws the
 * DropdownMenuItem that shows lastValue and handles the click.
 */
package ru.drarilix.common.ui

import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class NumberFieldLastValueMenu(
    val onChange: (String) -> Unit,
    val lastValue: String,
    val expandedDelegate: MutableState<Boolean>,
    val classId: Int
) {

    @Composable
    fun invoke() {
        when (this.classId) {
            0 -> {
                // Any classId other than 0 reaches the item branch. Passing 0 to the nested
                // instance would nest Surfaces without end.
                Surface(
                    modifier = Modifier.width(100.dp),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 3.dp,
                    content = {
                        NumberFieldLastValueMenu(
                            onChange,
                            lastValue,
                            expandedDelegate,
                            1
                        ).invoke()
                    }
                )
            }

            else -> {
                // The shown text and the remember key both read this local, so the item always
                // reports the same label it displays.
                val str = lastValue
                DropdownMenuItem(
                    text = { Text(str) },
                    onClick = remember(onChange, str) {
                        // The handler is rebuilt only when onChange or str changes.
                        // expandedDelegate is captured from the build that created it. The menu
                        // closes before the value is reported.
                        {
                            expandedDelegate.value = false
                            onChange(str)
                        }
                    }
                )
            }
        }
    }
}
