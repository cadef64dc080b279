package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$AllItemsKt` {
    @JvmField
    val lambda_1: @Composable LazyGridItemScope.() -> Unit = { `ComposableSingletons$AllItemsKt$lambda_1$1`(this) }
}
