/*
 * Makes the given shopping cart state readable by everything composed below it through
 * Controller.LocalShoppingCart, then shows the login screen content inside that scope.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import ru.drarilix.catalog.app.Controller.ShoppingCart

@Composable
fun ShoppingCartProvider(
    shoppingCart: MutableState<ShoppingCart>,
    stateMain: MutableState<Controller.MainState>,
    router: Router
) {
    CompositionLocalProvider(
        Controller.LocalShoppingCart provides shoppingCart
    ) {
        loginScreenContent(
            stateMain = stateMain,
            router = router
        )
    }

}
