/*
 * Serves as the LazyGridScope content lambda. When called with the scope, it first adds one item
 * spanning the whole line. It then passes a LazyAdapter, its state and a coroutine scope to
 * renderItems, with a factory that draws each item through one shared AllItemsCellContent in grid
 * mode. The constructor captures mutable states rather than their values, so the adapter and the
 * cart are read when invoke runs, not when the object is built.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter
import ru.drarilix.catalog.app.catalog.renderItems

/**
 * Fills the main page's lazy grid: the top spacer, then one cell a good. (The recomposition frame
 * that the optimiser had merged into this class stands in AllItemsGridContentLibrary.kt.)
 */
class AllItemsGridContent : Function1<Any?, Unit> {

    private var classId: Int = 0

    /**
     * Stored untyped and cast back in invoke; how they are read depends on classId.
     */
    private var stateAdapter: Any? = null
    private var adapterDelegate: Any? = null
    private var stateSizeImage: Any? = null
    private var shoppingCart: Any? = null
    private var scope: Any? = null
    private var contextDrariLix: Any? = null
    private var onSetShoppingCart: Any? = null
    private var onItemClicked: Any? = null

    constructor(
        stateAdapter: MutableState<LazyAdapter.State>,
        scope: CoroutineScope,
        adapterDelegate: MutableState<LazyAdapter?>,
        contextDrariLix: DrariLixContext,
        stateSizeImage: MutableState<Int>,
        shoppingCart: MutableState<ShoppingCart>,
        onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit,
        onItemClicked: (good: Good?) -> Unit
    ) {
        this.classId = 0
        this.stateAdapter = stateAdapter
        this.scope = scope
        this.adapterDelegate = adapterDelegate
        this.contextDrariLix = contextDrariLix
        this.stateSizeImage = stateSizeImage
        this.shoppingCart = shoppingCart
        this.onSetShoppingCart = onSetShoppingCart
        this.onItemClicked = onItemClicked
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // Only classId 0 has a branch, so any other value adds nothing to the grid.
        when(classId) {
            0   -> {
                // The argument must be a LazyGridScope; anything else throws ClassCastException.
                p1 as LazyGridScope
                p1.item(
                    span = AllItemsSpan,
                    content = `ComposableSingletons$AllItemsKt`.lambda_1
                )
                // The adapter is read from its state on every call, so each rebuild of the grid
                // uses whichever adapter the state holds at that moment.
                val lazyAdapter: LazyAdapter? = (adapterDelegate as MutableState<*>).value as LazyAdapter?
                val onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit = onSetShoppingCart as Function3<DbModel.ItemInfo, GoodUnit?, Double, Unit>
                val onItemClicked: (good: Good?) -> Unit = onItemClicked as (Good?) -> Unit
                val contextDrariLix: DrariLixContext = contextDrariLix as DrariLixContext
                val stateSizeImage: MutableState<Int> = stateSizeImage as MutableState<Int>
                val shoppingCart: MutableState<ShoppingCart> = shoppingCart as MutableState<ShoppingCart>
                // One cell content object is created per grid build and shared by every item, so
                // all cells read the same cart state and call the same callbacks.
                val allItemsCellContent: AllItemsCellContent = AllItemsCellContent(
                    classId = 0,
                    contextDrariLix = contextDrariLix,
                    stateSizeImage = stateSizeImage,
                    shoppingCart = shoppingCart,
                    onSetShoppingCart = onSetShoppingCart,
                    onItemClicked = onItemClicked
                )
                // The !! requires adapterDelegate to hold an adapter by the time the grid is
                // built; if it is null, NullPointerException is thrown here. The trailing lambda
                // turns each item from renderItems into a composable that draws it through
                // allItemsCellContent.
                p1.renderItems(
                    lazyAdapter!!,
                    stateAdapter as MutableState<LazyAdapter.State>,
                    scope as CoroutineScope
                ) { item -> { allItemsCellContent(item) } }
            }
        }
    }
}
