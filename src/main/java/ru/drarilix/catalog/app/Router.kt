package ru.drarilix.catalog.app

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.flow.first

/**
 * Navigation of the catalog's screens: the bottom pages (MainPage, CatalogPage, ShoppingCartPage,
 * ProfilePage) keep their own back stacks; the other screens are pushed on top of them.
 */
class Router(val navController: NavHostController) {
    /** Route names the screens test against. */
    enum class RouteId { Photo }

    fun navigate(route: String) {
        navController.navigate(route)
    }

    fun navigateBack() {
        navController.popBackStack()
    }

    fun navigateSeller(id: String) {
        navController.navigate("Seller/$id")
    }

    /** The photos of a good, opened at the photo with that index. */
    fun navigateGoodPhotos(index: Int, goodId: String) {
        navController.navigate(goodId + "/gallery/" + index)
    }

    fun getCurrentRoute(): String? = navController.currentBackStackEntry?.destination?.route

    /** Waits until the navigation graph is set and its first screen is on the back stack. */
    suspend fun awaitGraph() {
        navController.currentBackStackEntryFlow.first()
    }

    /** Options for opening a bottom page: its saved back stack comes back, one copy at most. */
    fun onNavigateTo(): NavOptionsBuilder.() -> Unit = {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}

/** The options of a bottom page opened from the start route. */
fun navigateCallback(router: Router): NavOptionsBuilder.() -> Unit = router.onNavigateTo()

val navigateLogin: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }

val navigateSellers: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }

val navigateDatabaseUpdate: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }
