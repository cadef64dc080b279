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

        // Item 3 does not navigate. It only clears the saved back stacks of these three routes.
        3 -> with (router)
        {
            navController.clearBackStack("MainPage")
            navController.clearBackStack("CatalogPage")
            navController.clearBackStack("ShoppingCartPage")
        }

        else -> router.navController.navigate("DatabaseUpdate",
            builder = navigateDatabaseUpdate)
    }
}
