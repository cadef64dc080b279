/*
 * When invoked, creates the initial Compose state holder wrapping a new dialog State.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import ru.drarilix.multiversion.dbobjects.GoodUnit

class AddToShoppingCartDlgStateInit(
    val unit: GoodUnit,
    val count: Double
) : () -> Any
{
    // With neverEqualPolicy, every assignment counts as a change, even an equal State.
    override fun invoke(): Any = mutableStateOf(
        AddToShoppingCartDlg.State(unit, count),
        neverEqualPolicy()
    )
}
