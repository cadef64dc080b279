/*
 * Renders the placeholder slot with the theme's bodyLarge style recoloured to colorContent, so
 * placeholder text takes the field's style without setting one itself.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class SearchFieldComposables(
    private val colorContent: Color,
    private val placeholder: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        ProvideTextStyle(
            MaterialTheme.typography.bodyLarge.copy(color = colorContent),
        ) {
            placeholder()
        }
    }
}
