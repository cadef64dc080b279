package ru.drarilix.catalog.app.mainpage

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Both entries wrap the placeholders of AllItemsPlaceholder (the compiled name of that class was
 * `AllItemsKt$AllItems$1$2$4`): the scroll-to-start icon and the nothing-found text.
 */
internal object `ComposableSingletons$MainPageKt` {
    @JvmField
    val lambda_1: ComposableLambda =
        composableLambdaInstance(-1825123594, false, AllItemsPlaceholder.SCROLL_TO_START_ICON)
    @JvmField
    val lambda_2: ComposableLambda =
        composableLambdaInstance(-2075753527, false, AllItemsPlaceholder.NOTHING_FOUND_TEXT)
}
