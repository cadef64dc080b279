package ru.drarilix.catalog.app

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.locationSdk.b
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.catalog.GroupItems
import ru.drarilix.catalog.app.orders.Order
import ru.drarilix.catalog.app.orders.loadOrderState
import ru.drarilix.catalog.app.profile.Profile
import ru.drarilix.catalog.app.profile.Seller
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.catalog.ui.theme.DrariLixTheme
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.photo.PhotoGallery
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

/**
 * The catalog's whole screen: the main state (the chosen seller's database), the shopping cart
 * read from it, the navigation and, when the activity was started with a route, that first screen.
 */
@Composable
fun Content(activity: MainActivity, route: String?, routeParams: String?) {
    val context = LocalContext.current
    @Suppress("UNCHECKED_CAST")
    val stateMain = rememberSaveable { MainStateInit() }
    val dateLastLoad = stateMain.value.dateLastLoad
    // the cart is read again from the database after each full load or update
    val cart = remember(dateLastLoad, stateMain.value.dbParams) {
        val params = stateMain.value.dbParams
        val items: Array<DbModel.ShoppingCartItem> = if (params != null) {
            val drariLixContext = DrariLixContext(context, params, params.Database)
            val client = getClient(drariLixContext)
            (drariLixContext.dbModel as DbModel).loadShoppingCart(client, getClientPriceType(drariLixContext, client))
        } else {
            arrayOf()
        }
        mutableStateOf(ShoppingCart(items), neverEqualPolicy())
    }
    // the emitter keeps its listeners weakly: the remembered listener hears while the screen lives
    val onLoadCompleted: (Any?) -> Unit = remember(stateMain) {
        {
            val dbParams = stateMain.value.dbParams
            stateMain.value = stateMain.value.copy(
                dateLastLoad = dbParams?.lastLoadDate ?: Date(0),
                counterUpdate = stateMain.value.counterUpdate + 1
            )
        }
    }
    DisposableEffect(onLoadCompleted) {
        Globals.eventFullLoadOrUpdateCompleted.subscribe(onLoadCompleted)
        onDispose { }
    }
    val navController = rememberNavController()
    val router = remember(navController) { Router(navController) }
    // another seller made current: the bottom pages' saved screens were the last seller's, the search index the seller's loaded last
    LaunchedEffect(router) { snapshotFlow { stateMain.value.dbParams?.toString() }.drop(1).collect {
        routerNavigation(router, 3)
        val app = context.applicationContext
        stateMain.value.dbParams?.let { GlobalScope.launch(Dispatchers.IO) { SearchController(app).updateSearchIndexes(DrariLixContext(app, it, it.Database), 0f..1f, null) } }
    } }
    if (route != null) {
        LaunchedEffect(Unit) {
            router.awaitGraph()
            // "MainPage" alone gives empty params: no screen is opened above the page then
            navigateToRoutes(route, router, routeParams?.ifEmpty { null })
        }
    }
    DrariLixTheme(false) {
        ShoppingCartProvider(cart, stateMain, router)
    }
}

/** The bottom pages and the screens above them. */
@Composable
fun loginScreenContent(stateMain: MutableState<Controller.MainState>, router: Router) {
    val cart = Controller.LocalShoppingCart.current
    val pages = arrayOf(
        MainActivity.PageInfo("MainPage", Icons.Outlined.Home, R.string.page_main),
        MainActivity.PageInfo("CatalogPage", Icons.Outlined.Category, R.string.catalog),
        MainActivity.PageInfo("ShoppingCartPage", Icons.Outlined.ShoppingCart, R.string.page_shopping_cart, badge = {
            cart.value.items.size.takeIf { it > 0 }?.toString()
        }),
        MainActivity.PageInfo("ProfilePage", Icons.Outlined.AccountCircle, R.string.page_profile),
    )
    val context = LocalContext.current
    // at the start: the sign-in until the phone is confirmed or put off, then the seller's update once a day
    LaunchedEffect(Unit) {
        val prefs = AppPreferences(false)
        val hasPhone = prefs.getClientPhone(context).isNotEmpty()
        val params = stateMain.value.dbParams
        val isUpdateRequired = UpdateRequiredState(hasPhone, prefs, params?.let { DrariLixContext(context, it, it.Database) }, params != null, stateMain)()
        if (!hasPhone && !prefs.globalPreferences.getBoolean("LoginPostponed", false)) {
            routerNavigation(router, 0)
        } else if (isUpdateRequired.value) {
            Controller.startUpdateDatabase(params.toString())
            routerNavigation(router, 4)
        }
    }
    Scaffold(bottomBar = BottomBarSlot(pages, router, stateMain.value.dbParams != null)) { padding ->
        NavGraph(Modifier.padding(padding), stateMain, router, pages.first().route)
    }
}

/** The bar of the four bottom pages; a page's badge shows, e.g., the number of goods in the cart. */
@Composable
fun BottomBar(pages: Array<MainActivity.PageInfo>, router: Router) {
    // the page of the current entry: the last bottom page on the back stack up to it
    val backStack by router.navController.currentBackStack.collectAsState()
    val currentRoute = backStack.lastOrNull { entry -> pages.any { it.route == entry.destination.route } }?.destination?.route
    val current = pages.firstOrNull { it.route == currentRoute }
    NavigationBar {
        for (page in pages) {
            NavigationBarItem(
                selected = page == current,
                onClick = { router.navController.navigate(page.route, router.onNavigateTo()) },
                icon = BottomBarItemIcon(page),
                label = BottomBarItemLabel(page),
            )
        }
    }
}

@Composable
private fun NavGraph(modifier: Modifier, stateMain: MutableState<Controller.MainState>, router: Router, startRoute: String) {
    val navController: NavHostController = router.navController
    val context = LocalContext.current
    @Suppress("UNCHECKED_CAST")
    val stateAny = (stateMain as Any) as MutableState<Any?>
    // screens that show the seller's data need its database
    val withDatabase: @Composable (@Composable (DrariLixContext) -> Unit) -> Unit = { screen ->
        val params = stateMain.value.dbParams
        if (params == null) {
            NoDatabase(router)
        } else {
            val drariLixContext = remember(params, stateMain.value.counterUpdate) {
                DrariLixContext(context, params, params.Database)
            }
            screen(drariLixContext)
        }
    }
    NavHost(navController, startDestination = startRoute, modifier = modifier) {
        composable("MainPage") { withDatabase { kotlin.MainPage(it, router, stateAny) } }
        composable("CatalogPage") {
            withDatabase {
                java9.util.Catalog(stateAny, null, { router.navigateBack() }, { r -> router.navigate(r.toString()) }, it)
            }
        }
        composable("Catalog/{id}") { entry ->
            withDatabase {
                java9.util.Catalog(stateAny, entry.arguments?.getString("id"), { router.navigateBack() }, { r -> router.navigate(r.toString()) }, it)
            }
        }
        composable("GroupItems/{id}") { entry ->
            withDatabase { GroupItems(it, stateAny, entry.arguments?.getString("id") ?: "", router) }
        }
        composable("GoodCard/{id}") { entry ->
            withDatabase {
                kotlin.GoodCard(it, stateMain, entry.arguments?.getString("id") ?: "", { router.navigateBack() }, { r -> router.navigate(r) })
            }
        }
        composable("ShoppingCartPage") { withDatabase { ru.drarilix.catalog.app.shoppingcart.ShoppingCart(it, stateAny) { r -> router.navigate(r) } } }
        composable("ProfilePage") { Profile(stateMain) { r -> router.navigate(r.toString()) } }
        composable("Login") { LoginScreen(router) }
        composable("Phone") { PhoneScreen(router, stateMain) }
        composable("Sellers") { b.Sellers(router) }
        composable("Seller/{id}") { entry -> Seller(router, entry.arguments?.getString("id") ?: "", stateMain) }
        composable("MySellers") { kotlin.collections.MySellers(router, stateAny) }
        composable("Orders") {
            withDatabase {
                androidx.navigation.Orders(it, stateMain.value.counterUpdate, { router.navigateBack() }) { order ->
                    router.navigate("Order/" + Uri.encode(order.doc.Id))
                }
            }
        }
        composable("Order/{id}") { entry ->
            withDatabase {
                val id = entry.arguments?.getString("id") ?: ""
                val state = rememberSaveable { mutableStateOf(loadOrderState(it, id)) }
                Order(state, id, { router.navigateBack() }, { destination -> router.navigate(destination.route) }, it)
            }
        }
        // a good's photos: the photo is given by its name (the good card) or by its index (the cart)
        composable("{goodId}/gallery/{photo}") { entry ->
            withDatabase {
                val photos = remember(it) { Good.load(entry.arguments?.getString("goodId") ?: "", it).staticPhotos }
                val photo = entry.arguments?.getString("photo")
                val index = (photo?.toIntOrNull() ?: photos.indexOf(photo)).coerceIn(0, maxOf(photos.size - 1, 0))
                PhotoGallery(it, null, photos, index, Modifier.fillMaxSize(), rememberLazyListState(index))
            }
        }
        composable("AboutApp") { Tasks.AboutApp(router) }
        composable("DatabaseUpdate") { DatabaseUpdate(stateMain, router) }
    }
}

/** No seller is chosen yet: the way to the sellers' list. */
@Composable
private fun NoDatabase(router: Router) {
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.no_sellers))
        Button(onClick = { router.navController.navigate("Sellers", navigateSellers) }) {
            Text(stringResource(R.string.select_seller))
        }
    }
}
