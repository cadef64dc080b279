/*
 * Lays out a card's content from optional slots: a header row with icon, titles and action, then
 * an image, then a padded column with headline texts, body content and end-aligned actions. Each
 * slot is a field fixed at construction and read when the instance is invoked. A null slot is
 * skipped, except that the header icon and action boxes keep their space once the header row is
 * shown.
 */
package ru.drarilix.catalog.ui.material3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MaterialCardBody(
    @JvmField val headerIcon: (@Composable () -> Unit)?,
    @JvmField val headerTitle: String?,
    @JvmField val headerSubtitle: String?,
    @JvmField val headerAction: (@Composable () -> Unit)?,
    @JvmField val image: (@Composable () -> Unit)?,
    @JvmField val headlineTitle: String?,
    @JvmField val headlineSubtitle: String?,
    @JvmField val text: (@Composable () -> Unit)?,
    @JvmField val actions: (@Composable () -> Unit)?
) {

    /**
     * Emits one full-width column holding, in order, the header row, the image and the padded
     * content column.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(Modifier.fillMaxWidth()) {
            // The header row appears when at least one of the four header fields is non-null; with
            // all null, the card starts directly at the image.
            if (headerIcon != null || headerTitle != null || headerSubtitle != null || headerAction != null) {
                // End padding is only 4dp because the 48dp action box on the right adds its own
                // 4dp around the 40dp action, giving 8dp from the edge.
                Row(Modifier.padding(16.dp, 12.dp, 4.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the icon and titles all width left after the fixed 48dp
                    // action box, so long titles cannot push the action off the row.
                    Row(Modifier.weight(1.0f), Arrangement.spacedBy(16.dp), Alignment.CenterVertically) {
                        // This 40dp box is emitted even when headerIcon is null, so the titles
                        // keep the same start offset whether or not an icon is given.
                        Box(Modifier.size(40.dp, 40.dp)) { headerIcon?.invoke() }
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            if (headerTitle != null) {
                                Text(headerTitle, style = MaterialTheme.typography.titleMedium)
                            }
                            if (headerSubtitle != null) {
                                Text(headerSubtitle, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                    // The 48dp outer box centres a 40dp inner box, leaving 4dp on each side; it
                    // takes space even when headerAction is null.
                    Box(Modifier.size(48.dp, 48.dp), contentAlignment = Alignment.Center) {
                        Box(Modifier.size(40.dp, 40.dp)) { headerAction?.invoke() }
                    }
                }
            }
            image?.invoke()
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Only the headline texts use this onPrimaryContainer colour; the text and actions
                // slots are not tinted by it.
                val color = MaterialTheme.colorScheme.onPrimaryContainer
                // With both headlines present, the nested column keeps them together without the
                // 16dp gap; a lone headline is a direct child, spaced 16dp from the next item.
                if (headlineTitle != null && headlineSubtitle != null) {
                    Column {
                        Text(headlineTitle, color = color, style = MaterialTheme.typography.bodyLarge)
                        Text(headlineSubtitle, color = color, style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    if (headlineTitle != null) {
                        Text(headlineTitle, color = color, style = MaterialTheme.typography.bodyLarge)
                    }
                    if (headlineSubtitle != null) {
                        Text(headlineSubtitle, color = color, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                text?.invoke()
                if (actions != null) {
                    // spacedBy with Alignment.End packs the action items against the right edge
                    // with 8dp between them.
                    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp, Alignment.End)) { actions() }
                }
            }
        }
    }
}
