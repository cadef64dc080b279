package ru.drarilix.catalog.app

internal suspend fun routerNavigation(router: Router, item: Int)
{
    // Navigation waits for the router graph before using navController.
    router.awaitGraph()
    when (item)
    {
        0 -> router.navController.navigate("Login",
            builder = navigateLogin)

        1 -> router.navController.navigate("Sellers",
            builder = navigateSellers)

        2 -> router.navController.navigate("ProfilePage",
            builder = router.onNavigateTo())

        // Item 3 clears the saved back stacks of these three routes; the page shown stays. MainPage stays at the bottom
        // of the stack, where clearBackStack would pop all: its saved screens are opened and dropped, then the page comes
        // back. The others go by id: by route, one with nothing saved would drop MainPage's empty stack as well.
        3 -> with (router.navController)
        {
            val page = currentBackStack.value.last { it.destination.route in arrayOf("MainPage", "CatalogPage", "ShoppingCartPage", "ProfilePage") }
            navigate("MainPage", router.onNavigateTo())
            popBackStack("MainPage", false)
            navigate(page.destination.route!!, router.onNavigateTo())
            clearBackStack(graph.findNode("CatalogPage")!!.id)
            clearBackStack(graph.findNode("ShoppingCartPage")!!.id)
        }

        else -> router.navController.navigate("DatabaseUpdate",
            builder = navigateDatabaseUpdate)
    }
}
