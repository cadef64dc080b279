package ru.drarilix.catalog.app.profile

import android.content.Context

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.huawei.hms.locationSdk.b

import kotlin.SearchTitle

import okio.Path

import ru.drarilix.catalog.app.BottomBar
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.MainActivity.PageInfo
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.catalog.FilterGoods
import ru.drarilix.catalog.app.catalog.FiltersDialog
import ru.drarilix.catalog.app.catalog.GoodCard.State
import ru.drarilix.catalog.app.loginScreenContent
import ru.drarilix.catalog.app.orders.Orders.DocReasonAndStatus
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.international.TajikNumberWords
import ru.belrorex.database.DbModel

// Shared restart lambda; classId selects which composable is re-invoked with the captured arguments.
class `SellerKt$Seller$5`(
    @JvmField val router: Any?,
    @JvmField val id: Any?,
    @JvmField val stateMain: Any?,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) {

    /**
     * The two strings are stored swapped, with s1 in router and s in id. Branch 19 reads id as the
     * first dialog argument and router as the second, so the dialog receives them in the order
     * given to this constructor.
     */
    constructor(s: String, s1: String, function: Function1<*, *>, i: Int) : this(s1, s, function, i, 19)

    /**
     * This reorders the arguments so router lands in the router slot and companion in id, which is
     * how branches 10 and 11 cast them. i1 becomes classId, so the caller must pass 10 or 11, the
     * only branches that read id as Path.Companion.
     */
    constructor(companion: Path.Companion, o: Any?, router: Router, i: Int, i1: Int) : this(router, companion, o, i, i1)

    /**
     * The function goes into id and the state into stateMain, matching the casts in branch 20.
     * classId is fixed at 20.
     */
    constructor(words: TajikNumberWords, state: MutableState<*>, function: Function0<*>, i: Int) : this(words, function, state, i, 20)

    /**
     * Every branch casts the three captured slots to fixed types, so a classId paired with values
     * of other types throws ClassCastException when the lambda runs. (The library code that was
     * merged into this class stands in SellerKtSeller5Library.kt.)
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> Seller(router as Router, id as String, stateMain as MutableState<Controller.MainState>)
            // the bottom pages' bar
            10 -> BottomBar(stateMain as Array<PageInfo>, router as Router)
            // the bottom pages and the screens above them
            11 -> loginScreenContent(stateMain as MutableState<Controller.MainState>, router as Router)
            12 -> java9.util.`_access$TopBar`(router as TopAppBarScrollBehavior, id as GoodGroup, stateMain as () -> Any?)
            13 -> FiltersDialog(router as FilterGoods, id as () -> Unit, stateMain as (FilterGoods) -> Unit)
            14 -> kotlin.GoodImage(router as DrariLixContext, id as Good, stateMain as (Any?) -> Unit)
            15 -> kotlin.TopBar(router as TopAppBarScrollBehavior, id as State, stateMain as () -> Unit)
            16 -> SortTypeMenu(router as DrariLixContext, id as (DbModel.SortType) -> Unit, stateMain as () -> Unit)
            // the main page's top bar: the search field
            17 -> TopAppBar(title = { SearchTitle(stateMain as MutableState<Any?>, router as SearchSuggestionsState) },
                scrollBehavior = id as TopAppBarScrollBehavior)
            18 -> androidx.navigation.OrderItem(router as DrariLixContext, id as DocReasonAndStatus, stateMain as (DocReasonAndStatus) -> Unit)
            // The two strings are stored swapped (see the constructor).
            19 -> b.AddressDialog(id as String, router as String, stateMain as (String?) -> Unit)
            20 -> (router as TajikNumberWords).ConfirmDeleteItemDlg(stateMain as MutableState<*>, id as () -> Unit)
            else -> (router as TajikNumberWords).LongDescrRow(id as Context, stateMain as Good)
        }
    }
}
