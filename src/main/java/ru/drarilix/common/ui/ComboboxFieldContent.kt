/*
 * Builds the Compose text pieces used around a combobox field. ComboboxFieldContent draws the
 * label shown inside ComboboxFieldDecoration, on one line with an ellipsis and at a font size
 * capped by the theme's bodyMedium. The private composables below are standalone label and top bar
 * variants, each wrapping a single Material 3 Text or TopAppBar with its own styling.
 */
package ru.drarilix.common.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Built with a label and then called like a function during composition, as in
 * ComboboxFieldContent(label)().
 */
internal class ComboboxFieldContent(
    private val label: String
) {

    @Composable
    operator fun invoke() {
        Text(
            text = label,
            // The label is never larger than bodyMedium
            fontSize = when {
                // Takes the smaller of the ambient and bodyMedium sizes: an ambient 16.sp against
                // a 14.sp bodyMedium gives 14.sp, while an ambient 12.sp stays 12.sp.
                LocalTextStyle.current.fontSize > MaterialTheme.typography.bodyMedium.fontSize
                    -> MaterialTheme.typography.bodyMedium.fontSize
                else -> LocalTextStyle.current.fontSize
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ComboboxFieldErrorLabel(
    label: String
) {
    // The colour comes from the theme's colorScheme, so it follows the active theme.
    Text(
        text = label,
        color = MaterialTheme.colorScheme.error
    )
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ComboboxFieldDefaultLabel(
    label: String
) {
    Text(
        text = label
    )
}

@Composable
private fun ComboboxFieldBoxLabel(
    label: String
) {
    // The fixed 64.dp height with CenterStart alignment centres one or two lines vertically at the
    // start edge, and any text past two lines is cut.
    Box(
        modifier = Modifier.height(64.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = label,
            maxLines = 2
        )
    }
}

@Composable
private fun ComboboxFieldRightLabel(
    label: String
) {
    // Right alignment stays on the right even in right-to-left layouts, unlike End.
    Text(
        text = label,
        textAlign = TextAlign.Right
    )
}

@Composable
private fun ComboboxFieldTopBar(
    title: String
) {
    TopBar(title)
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun TopBar(title: String) {
    // TopAppBar needs the experimental opt-in, so this wrapper carries the annotation for its
    // callers.
    TopAppBar(title = { Text(title) })
}
