/*
 * Builds the bottom bar slot, which draws the bar only while the database is valid, one of the
 * four tab routes is in the back stack and the current route is not part of the photo route
 * string.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

fun BottomBarSlot(pages: Array<MainActivity.PageInfo>, router: Router, isDbValid: Boolean): @Composable () -> Unit = {

    val backStack = router.navController.currentBackStack.collectAsState()
    val isRouteValid = listOf("MainPage","CatalogPage","ShoppingCartPage","ProfilePage").any { route -> backStack.value.any { it.destination.route == route } }

    val currentRoute = router.getCurrentRoute()
    val isNonTrackRoute = !(currentRoute != null && "/${Router.RouteId.Photo}?".contains(currentRoute))

    if (isDbValid && (isRouteValid && isNonTrackRoute))
    {
        // The back stack is collected as state, so this check reruns on each navigation; a null
        // current route still lets the bar show.
        BottomBar(pages, router)
    }
}
