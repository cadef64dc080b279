/*
 * Holds the arguments for one of two main-page composables and replays them when called. The first
 * constructor sets classId 0, and invoke then draws AllItems with a grid state. The second sets
 * classId 1, and invoke then draws a PhotoGallery with a list state. Both constructors write into
 * the same untyped fields, so each field's runtime type depends on which constructor ran, and
 * invoke casts them back by classId. A field read as the wrong type throws ClassCastException, so
 * classId and the field contents must stay in step.
 */
package ru.drarilix.catalog.app.mainpage

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.PhotoGallery
import ru.belrorex.database.DbModel

class AllItemsComposable {

    private var classId: Int = 0

    /**
     * The fields are Any? so both variants can share them. In the gallery variant, searchString
     * holds a Uri, stateLazyList holds the photo name array, onSetShoppingCart holds the Modifier
     * and onItemClicked holds the LazyListState.
     */
    private var contextDrariLix: Any? = null
    private var searchString: Any? = null
    private var stateLazyList: Any? = null
    private var onSetShoppingCart: Any? = null
    private var onItemClicked: Any? = null
    private var counterUpdate: Int = 0
    private var changedFlags: Int = 0
    private var defaultMask: Int = 0

    constructor(
        contextDrariLix: DrariLixContext,
        searchString: String,
        counterUpdate: Int,
        stateLazyList: LazyGridState,
        onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit,
        onItemClicked: (good: Good?) -> Unit,
        changedFlags: Int,
        defaultMask: Int
    ) {
        this.classId = 0

        this.contextDrariLix = contextDrariLix
        this.searchString = searchString
        this.counterUpdate = counterUpdate
        this.stateLazyList = stateLazyList
        this.onSetShoppingCart = onSetShoppingCart
        this.onItemClicked = onItemClicked
        this.changedFlags = changedFlags
        this.defaultMask = defaultMask
    }

    /**
     * Stores its parameters into the shared fields in a fixed order, and invoke reads them back in
     * that order for PhotoGallery.
     */
    constructor(
        contextDrariLix: DrariLixContext,
        searchString: Uri,
        namePhoto: Array<String>,
        counterUpdate: Int,
        modifier: Modifier,
        state: LazyListState,
        changedFlags: Int,
        defaultMask: Int
    ) {
        this.classId = 1

        this.contextDrariLix = contextDrariLix
        this.searchString = searchString
        this.stateLazyList = namePhoto
        this.counterUpdate = counterUpdate
        this.onSetShoppingCart = modifier
        this.onItemClicked = state
        this.changedFlags = changedFlags
        this.defaultMask = defaultMask
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // classId 0 takes the AllItems path; any other value, which only the second constructor
        // sets, takes the gallery path.
        when(classId) {
            0   -> {
                val contextDrariLix: DrariLixContext = contextDrariLix as DrariLixContext
                val searchString: String = searchString as String
                val counterUpdate: Int = counterUpdate
                val lazyGridState: LazyGridState = stateLazyList as LazyGridState
                // Because generic types are erased, this cast checks only that the value is a
                // Function3. A lambda with other parameter types would fail only when it is
                // called.
                val onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit = onSetShoppingCart as Function3<DbModel.ItemInfo, GoodUnit?, Double, Unit>
                val onItemClicked: (good: Good?) -> Unit = onItemClicked as (Good?) -> Unit

                // The arguments captured at creation are passed back unchanged.
                AllItems(
                    contextDrariLix=contextDrariLix,
                    searchString=searchString,
                    counterUpdate=counterUpdate,
                    gridState=lazyGridState,
                    onSetShoppingCart=onSetShoppingCart,
                    onItemClicked=onItemClicked
                )
            }

            else -> {
                // The arguments go to PhotoGallery by position, matching how the second
                // constructor stored them.
                PhotoGallery(
                    (contextDrariLix as DrariLixContext),
                    (searchString as Uri),
                    (stateLazyList as Array<String>),
                    counterUpdate,
                    (onSetShoppingCart as Modifier),
                    (onItemClicked as LazyListState)
                )
            }
        }
    }
}
