/*
 * Shares four composable lambdas built from OrderTitlesAndIcons instances 4 to 7. They draw the
 * active-orders, completed-orders and orders titles and a back-arrow icon. Each has its own fixed
 * integer key and is created with tracked set to false.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$OrdersKt` {

    @JvmField
    val lambda_1: ComposableLambda =
        composableLambdaInstance(-1273450417, false, OrderTitlesAndIcons.`INSTANCE$4`)

    @JvmField
    val lambda_2: ComposableLambda =
        composableLambdaInstance(-559623610, false, OrderTitlesAndIcons.`INSTANCE$5`)

    @JvmField
    val lambda_3: ComposableLambda =
        composableLambdaInstance(-1697966825, false, OrderTitlesAndIcons.`INSTANCE$6`)

    /**
     * classId 7 has no case of its own, so its else branch draws the back arrow.
     */
    @JvmField
    val lambda_4: ComposableLambda =
        composableLambdaInstance(2054721846, false, OrderTitlesAndIcons.`INSTANCE$7`)

}
