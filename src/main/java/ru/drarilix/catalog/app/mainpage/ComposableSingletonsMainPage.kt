package ru.drarilix.catalog.app.mainpage

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Both entries wrap instances declared on `AllItemsKt$AllItems$1$2$4`. Changing those instances
 * changes what these draw.
 */
internal object `ComposableSingletons$MainPageKt` {
    @JvmField
    val lambda_1: ComposableLambda =
        composableLambdaInstance(-1825123594, false, `AllItemsKt$AllItems$1$2$4`.`INSTANCE$1`)
    @JvmField
    val lambda_2: ComposableLambda =
        composableLambdaInstance(-2075753527, false, `AllItemsKt$AllItems$1$2$4`.`INSTANCE$2`)
}
