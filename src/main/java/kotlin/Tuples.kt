/*
 * Builds the main catalog screen in Compose and holds a set of top-level helpers for preferences,
 * paths, region routing, stream reading and price-type lookup. MainPage keeps a saveable
 * SimpleAuth and passes it to Items as mainState. Items reads Controller.MainState from stateMain
 * and returns early until data has been loaded at least once. It then uses counterUpdate to key
 * the grid scroll state and loadDataAnalyze to choose one of three item-collection sources, which
 * it hands to Compare with a reload callback. Search state is shared between the top bar's title
 * and the suggestions popup.
 */
@file:JvmName("MainPageKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlin

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.DefaultBackgroundColor
import androidx.compose.ui.text.DefaultColor
import androidx.compose.ui.text.DefaultFontSize
import androidx.compose.ui.text.DefaultLetterSpacing
import androidx.compose.ui.text.DefaultLineHeight
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.agconnect.AGCRoutePolicy
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import kotlinx.coroutines.launch
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.ui.controls.SearchSuggestions
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.catalog.ui.controls.rememberSuggestionsState
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.drariLix

private var _backspace: ImageVector? = null

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Items(
    context: DrariLixContext,
    router: Router,
    mainState: MutableState<Any?>,
    stateMain: MutableState<Any?>
) {
    // Если данные ещё не загружались, ничего не строим
    if (((stateMain.value as Controller.MainState).dbParams?.lastLoadDate?.time ?: 0L) == 0L) return
    // counterUpdate keys the list state and is passed to each collection, so a new value gives a
    // fresh LazyGridState and resets the scroll position to the top.
    val stateNet = (stateMain.value as Controller.MainState).counterUpdate
    // The same string is both the input and the key, so a saved position is restored only while
    // counterUpdate keeps the same value.
    val listState = rememberSaveable(
            stateNet.toString(),
            saver = LazyGridState.Saver,
            key = stateNet.toString()) {
        LazyGridState()
    }
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The same behavior is attached to the Scaffold's nestedScroll and the TopAppBar, so grid
    // scrolling hides the bar and any upward scroll brings it back.
    val pinnedScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    // derivedStateOf recomposes only when the boolean flips, not on every scroll offset; the FAB
    // shows only when the grid can scroll in some direction.
    val showButton: Boolean by remember { derivedStateOf { listState.canScrollForward || listState.canScrollBackward } }
    // Keyed on context, so the provider is rebuilt only when a different DrariLixContext is passed
    // in.
    val itemsOptions = remember(context) {
        ItemsProvider(context, null)
    }
    // поиск
    val searchState = rememberSuggestionsState(itemsOptions, renderRouter(context, mainState, router, itemsOptions))

    // Built once per composition of Items and shared by whichever collection is chosen below.
    val onSetShoppingCart = onSetShoppingCart(context, Controller.LocalShoppingCart.current, coroutineScope, snackbarHostState)
    Scaffold(
        modifier = Modifier.nestedScroll(pinnedScrollBehavior.nestedScrollConnection),
        topBar = {
            TopBar(searchState, pinnedScrollBehavior, mainState)
        },
        floatingActionButton = {
            ScrollFABUp(coroutineScope, showButton, listState)
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) { pddingVal ->
        Box(modifier = Modifier.padding(pddingVal).fillMaxSize()) {
            val state = (stateMain.value as Controller.MainState).dbParams?.loadDataAnalyze ?: ""
            // A missing or unmapped loadDataAnalyze value, including the empty string fallback,
            // selects DYNAMIC_LOAD_NEW.
            val tp = Constants.valueToTypeMap[state] ?: Constants.DefaultDynamicLoadItemTypes.DYNAMIC_LOAD_NEW
            val src = when (tp) {
                Constants.DefaultDynamicLoadItemTypes.DYNAMIC_LOAD_NEW -> {
                    ItemsCollectionStart(context, listState, stateNet.toString(), onSetShoppingCart)
                }

                Constants.DefaultDynamicLoadItemTypes.DYNAMIC_LOAD_NEW_PAGE -> {
                    ItemsCollectionPage(context, listState, stateNet.toString(), onSetShoppingCart)
                }

                Constants.DefaultDynamicLoadItemTypes.NEVER_USE_DYNAMIC -> {
                    ItemsCollection(context, listState, stateNet.toString(), onSetShoppingCart)
                }
            }
            // The trailing lambda is the reload action handed to Compare, and compare() is called
            // on every recomposition of this Box.
            val shtate = Compare(
                src,
                mainState,
                context,
                router
            ) {
                // This runs on context.coroutineScope, not the composition's scope, so the reload
                // continues after Items leaves composition. It throws if drariLix is null.
                context.coroutineScope.launch {
                    context.drariLix!!.loadDataList(true)
                }
            }
            shtate.compare()
        }
    }
    // Composed after the Scaffold and driven by the same searchState as SearchTitle; only the
    // bottom corners are rounded (24.dp), the top stays square.
    SearchSuggestions(
        state = searchState,
        shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 0.dp,
            bottomEnd = 24.dp,
            bottomStart = 24.dp
        )
    ) { suggestion ->
        SuggestionItem(suggestion)
    }
}

@Composable
fun LifecycleEventEffect(
        event: Lifecycle.Event,
        owner: LifecycleOwner = LocalLifecycleOwner.current,
        onEvent: () -> Unit
) {
    if(event == Lifecycle.Event.ON_DESTROY) {
        throw IllegalArgumentException(
                "LifecycleEventEffect cannot be used to listen for Lifecycle.Event.ON_DESTROY, since Compose disposes of the composition before ON_DESTROY observers are invoked."
        )
    }

    // The observer reads this holder at event time, so a new onEvent lambda takes effect without
    // removing and re-adding the observer.
    val currentOnEvent = rememberUpdatedState(onEvent)

    // Keyed on owner: a different LifecycleOwner disposes the old registration and registers on
    // the new lifecycle.
    DisposableEffect(owner) {
        val lifecycleEventObserver = LifecycleEventObserver { _, new ->
            if(new == event){
                currentOnEvent.value()
            }
        }
        val lifecycle = owner.lifecycle
        lifecycle.addObserver(lifecycleEventObserver)

        // Removing the observer on dispose keeps the lifecycle from calling a lambda whose
        // composition is gone.
        onDispose {
            lifecycle.removeObserver(lifecycleEventObserver)
        }
    }

}

@Composable
fun MainPage (contextDrariLix: DrariLixContext, router: Router, stateMain: MutableState<Any?>) {
    // rememberSaveable keeps the same SimpleAuth across recreation, and Items receives it as
    // mainState for routing and the search title.
    val  simpleAuth = rememberSaveable { Authorisation.SimpleAuth()  }
    Items(contextDrariLix, router, simpleAuth,  stateMain)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(
    searchState: SearchSuggestionsState,
    scrollBehavior: TopAppBarScrollBehavior,
    mainState: MutableState<Any?>
) {
    // SearchTitle gets both mainState and searchState, so the search field lives inside the app
    // bar title.
    TopAppBar(
        title = {
            SearchTitle(mainState, searchState)
        },
        scrollBehavior = scrollBehavior
    )
}

/**
 * Lazily filled cache shared by every caller of getAppPreferences.
 */
private var preferences: SharedPreferences? = null

/**
 * Получаем настройки приложения.
 */
@Synchronized
fun getAppPreferences(context: Context) : SharedPreferences? {
    if (preferences == null) {
        // On API 24 and above the file is kept in device-protected storage, which can be read
        // before the user unlocks the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            preferences = context.createDeviceProtectedStorageContext().getSharedPreferences("aegis", Context.MODE_PRIVATE)
        } else preferences = context.applicationContext.getSharedPreferences("aegis", Context.MODE_PRIVATE)
    }
    return preferences
}

/**
 * Collapses any run of leading slashes into exactly one, for example "//a/b" gives "/a/b", "a"
 * gives "/a", and "" or "///" gives "/".
 */
fun fixPath(path: String): String {
    // Убираем ведущие слэши
    var startIndex = 0
    while (startIndex < path.length && path[startIndex] == '/') startIndex++
    return "/" + path.substring(startIndex)
}

fun getDefault(dbParams: DatabaseParams, db: SQLiteDatabase) : PriceType = PriceType.getDefault(dbParams, db)
/**
 * A non-null zone always decides the result, so zone "US" returns UNKNOWN even when the URL would
 * match a region.
 */
fun getRoutePolicyFromJson(zone: String?, CONNECT_URL: String?): AGCRoutePolicy {
    if (zone !=null) {
        when(zone) {
            "CN" -> return AGCRoutePolicy.CHINA;
            "DE" -> return AGCRoutePolicy.GERMANY;
            "RU" -> return AGCRoutePolicy.RUSSIA;
            "SG" -> return AGCRoutePolicy.SINGAPORE;
            else -> return AGCRoutePolicy.UNKNOWN
        }
    }
    // Without a zone, the URL is tested by substring in the order shown and the first match wins,
    // for example a URL containing "connect-drru" gives RUSSIA.
    if (CONNECT_URL != null) {
        if ( CONNECT_URL.contains("connect-drcn")) {
            return AGCRoutePolicy.CHINA;
        } else if (CONNECT_URL.contains("connect-dre")) {
            return AGCRoutePolicy.GERMANY;
        } else if (CONNECT_URL.contains("connect-drru")) {
            return AGCRoutePolicy.RUSSIA;
        } else if (CONNECT_URL.contains("connect-dra")) {
            return AGCRoutePolicy.SINGAPORE;
        }
    }
    return AGCRoutePolicy.UNKNOWN
}
/**
 * Each call wraps db and dbParams in a new DrariLixContext built on Globals.context and delegates
 * to the id-first overload.
 */
fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String):PriceType {
    // Each call wraps db and dbParams in a new DrariLixContext built on Globals.context.
    return load(id, DrariLixContext(Globals.context, dbParams, db))
}
/**
 * Runs only for a non-null receiver, and only when the hint text is missing does it walk
 * view.parent upward until it reaches a parent that is not a View.
 */
fun InputConnection?.onCreateInputConnection(attrs: EditorInfo, view: View) {
    if (this != null) {
        val editorInfo = attrs
        // Если имя хинта для EditorInfo отсутствует
        if (editorInfo.hintText == null) {
            // Поднимаемся по родительским View
            var parent: ViewParent? = view.parent
            while (parent is View) {
                parent = parent.parent
            }
        }
    }
}
/**
 * Both values may be null and are stored in the Pair as given.
 */
fun to(first: Int?, second: String?): Pair<Int?, String?> {
    return Pair(first, second)
}
@Throws(IOException::class)
fun toString(stream: InputStream): String {
    val writer = StringWriter()

    val reader: Reader = InputStreamReader(stream, "UTF-8")
    val buffer = CharArray(4096)
    // reader.read(buffer) returns how many chars were read,
    // or -1 if we reached the end of the stream
    while (true) {
        val read = reader.read(buffer)
        if (-1 == read) return writer.toString()
        writer.write(buffer, 0, read)
    }
}
/**
 * Looks up DESCR for the id with a bound parameter, so the id is never spliced into the SQL text.
 */
fun load(id: String, contextDrariLix: DrariLixContext) : PriceType {
    val params = arrayOf(id)
    val db = contextDrariLix.db
    val pricesCursor: Cursor =
        db.rawQuery( "SELECT DESCR FROM PriceTypes WHERE ID=?", params)
    val dbParams = contextDrariLix.dbParams
    // Only the first matching row is used; when no row matches, the result has an empty id and an
    // empty description rather than null.
    val result = if (pricesCursor.moveToNext()) PriceType(dbParams, db, id, pricesCursor.getString(0)) else PriceType(dbParams, db, "", "")
    // The cursor is closed once the result has been built, before returning.
    pricesCursor.close()
    return result
}
