/*
 * Holds shared grid constants: a span lambda that stretches an item over a full row, which the
 * header uses, and a semantics block that sets a fixed content description.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class GoodsGridItemConfig
{
    companion object
    {
        // Элемент grid'а растягивается на всю ширину строки
        val ItemSpan: LazyGridItemSpanScope.() -> GridItemSpan = {
            GridItemSpan(this.maxLineSpan)
        }

        // Для accessibility
        val SemanticsDescription: SemanticsPropertyReceiver.() -> Unit = {
            contentDescription = "LongDescr"
        }
    }
}
