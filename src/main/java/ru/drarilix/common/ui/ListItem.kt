@file:JvmName("ListItemKt")

package ru.drarilix.common.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemColors
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A selectable item is shown on the secondary container colour while it is selected. */
@Composable
private fun itemColors(isSelectable: Boolean, isSelected: Boolean): ListItemColors =
    if (isSelectable && isSelected) ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    else ListItemDefaults.colors()

/** A list row of one line (content), with optional icons before and after it. */
@Composable
fun SingleLineListItem(
    modifier: Modifier = Modifier,
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    isSelectable: Boolean = false,
    isSelected: Boolean = false,
    paddings: PaddingValues = PaddingValues(0.dp),
    content: @Composable () -> Unit
) {
    ListItem(
        headlineContent = content,
        modifier = modifier.padding(paddings),
        leadingContent = leadingContent,
        trailingContent = trailingContent,
        colors = itemColors(isSelectable, isSelected)
    )
}

/** A list row of two lines: headlineContent above supportingContent, itemSpacing between them. */
@Composable
fun TwoLineListItem(
    modifier: Modifier = Modifier,
    leadingContent: (@Composable () -> Unit)? = null,
    isSelectable: Boolean = false,
    isSelected: Boolean = false,
    headlineContent: @Composable () -> Unit,
    supportingContent: @Composable () -> Unit,
    trailingContent: (@Composable () -> Unit)? = null,
    paddings: PaddingValues = PaddingValues(0.dp),
    itemSpacing: Dp = 0.dp
) {
    ListItem(
        headlineContent = headlineContent,
        modifier = modifier.padding(paddings),
        supportingContent = { Column { Spacer(Modifier.height(itemSpacing)); supportingContent() } },
        leadingContent = leadingContent,
        trailingContent = trailingContent,
        colors = itemColors(isSelectable, isSelected)
    )
}

/** A list row whose supporting text may take two lines under the headline. */
@Composable
fun ThreeLineListItem(
    modifier: Modifier = Modifier,
    leadingContent: (@Composable () -> Unit)? = null,
    headlineContent: @Composable () -> Unit,
    supportingContent: @Composable () -> Unit,
    trailingContent: (@Composable () -> Unit)? = null
) {
    ListItem(
        headlineContent = headlineContent,
        modifier = modifier,
        supportingContent = supportingContent,
        leadingContent = leadingContent,
        trailingContent = trailingContent
    )
}

/**
 * The goods filter flags that the filter dialog (ru.pelsatro.documents.FilterClickListener) stored in the
 * screen's preferences, named by the screen's class; only when "remember" was ticked there, else
 * filter as it is. Group and special items stay those of filter.
 */
fun restoreFilter(name: String, filter: ru.pelsatro.documents.saleorder.GoodsFilter): ru.pelsatro.documents.saleorder.GoodsFilter {
    val p = ru.drarilix.multiversion.Globals.context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE)
    if (!p.getBoolean("remember", false)) return filter
    return filter.copy(
        filterPresent = p.getBoolean("filterPresent", filter.filterPresent),
        filterHasPrice = p.getBoolean("filterHasPrice", filter.filterHasPrice == true),
        filterHistory = p.getBoolean("filterHistory", filter.filterHistory),
        filterChannel = p.getBoolean("filterChannel", filter.filterChannel),
        filterColored = p.getBoolean("filterColored", filter.filterColored),
        filterSpecial = p.getBoolean("filterSpecial", filter.filterSpecial == true),
        filterLowLabels = p.getBoolean("filterLowLabels", filter.filterLowLabels == true),
    )
}
