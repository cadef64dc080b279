/*
 * Draws an empty 8 dp tall Spacer when invoked on a LazyGridItemScope, so it can fill one
 * lazy-grid item slot.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object AllItemsGridSpacer {

    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        Spacer(Modifier.height(8.dp))
    }

}
