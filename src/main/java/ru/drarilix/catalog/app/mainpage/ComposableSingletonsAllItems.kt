package ru.drarilix.catalog.app.mainpage

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$AllItemsKt` {
    @JvmField
    val lambda_1: ComposableLambda =
        composableLambdaInstance(-1418462119, false, `ComposableSingletons$AllItemsKt$lambda_1$1`)
}
