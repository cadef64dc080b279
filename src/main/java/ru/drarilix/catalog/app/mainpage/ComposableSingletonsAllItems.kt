/*
 * Keeps one shared grid-item lambda that renders AllItemsGridSpacer, so every caller reuses the
 * same instance.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$AllItemsKt` {
    @JvmField
    val lambda_1: @Composable LazyGridItemScope.() -> Unit = { AllItemsGridSpacer(this) }
}
