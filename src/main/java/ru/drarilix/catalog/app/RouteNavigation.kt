/*
 * Sends the app to one of four top-level pages through the nav controller, using the
 * navigateCallback options built for this router. If an item id is given, it then navigates on to
 * that id as a route. Any other route string does nothing.
 */
package ru.drarilix.catalog.app

fun navigateToRoutes(route: String, router: Router, selectedItemId: String?){

    // The branches differ only in the route string they pass.
    when (route) {
        "MainPage" -> {
            router.navController.navigate(
                route = "MainPage",
                navigateCallback(router = router)
            )
            if (selectedItemId != null)
                router.navigate(selectedItemId)
        }
        "CatalogPage" -> {
            router.navController.navigate(
                route = "CatalogPage",
                navigateCallback(router = router)
            )
            if (selectedItemId != null)
                router.navigate(selectedItemId)
        }
        "ShoppingCartPage" -> {
            router.navController.navigate(
                route = "ShoppingCartPage",
                navigateCallback(router = router)
            )
            if (selectedItemId != null)
                router.navigate(selectedItemId)
        }
        "ProfilePage" -> {
            router.navController.navigate(
                route = "ProfilePage",
                navigateCallback(router = router)
            )
            if (selectedItemId != null)
                router.navigate(selectedItemId)
        }
    }
}
