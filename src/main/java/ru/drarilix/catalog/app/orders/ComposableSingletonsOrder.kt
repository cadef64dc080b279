/*
 * Wraps seven lambda bodies as ComposableLambda instances, each under its own fixed integer key
 * and created with tracked set to false. lambda_1, lambda_2 and lambda_4 come from
 * OrderButtonLabel and draw the OK, Cancel and OK labels. lambda_3, lambda_5, lambda_6 and
 * lambda_7 come from OrderTitlesAndIcons and draw the confirm-delete text, the back arrow, the
 * delete icon and the add-to-cart icon.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$OrderKt` {
    @JvmField
    val lambda_1: ComposableLambda =
        composableLambdaInstance(1778708107, false, OrderButtonLabel.INSTANCE)
    @JvmField
    val lambda_2: ComposableLambda =
        composableLambdaInstance(53865869, false, OrderButtonLabel.`INSTANCE$1`)
    @JvmField
    val lambda_3: ComposableLambda =
        composableLambdaInstance(-223733997, false, OrderTitlesAndIcons.INSTANCE)
    /**
     * classId 2 reaches OrderButtonLabel's else branch, which draws the same OK text as lambda_1.
     */
    @JvmField
    val lambda_4: ComposableLambda =
        composableLambdaInstance(-186608012, false, OrderButtonLabel.`INSTANCE$2`)
    @JvmField
    val lambda_5: ComposableLambda =
        composableLambdaInstance(-1721978186, false, OrderTitlesAndIcons.`INSTANCE$1`)
    @JvmField
    val lambda_6: ComposableLambda =
        composableLambdaInstance(666644554, false, OrderTitlesAndIcons.`INSTANCE$2`)
    @JvmField
    val lambda_7: ComposableLambda =
        composableLambdaInstance(-204919035, false, OrderTitlesAndIcons.`INSTANCE$3`)
}
