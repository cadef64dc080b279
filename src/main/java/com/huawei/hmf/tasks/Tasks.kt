package com.huawei.hmf.tasks

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavDestination
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.profile.ComposableSingletonsSellerKtLambda1
import ru.drarilix.catalog.app.profile.ComposableSingletonsSellerKtLambda3

/**
 * The catalog's "about" screen and its top bar, with the cached chevron icon of the catalog tree,
 * and the destinations above a navigation destination.
 */
object Tasks {

    /** Built on first use by the catalog tree's parent row. */
    @JvmField
    var _chevronLeft: ImageVector? = null

    @Composable
    fun AboutApp(router: Router) {
        Scaffold(topBar = { TopBar(router) }) { paddings ->
            ComposableSingletonsSellerKtLambda3.INSTANCE.aboutAppContent(paddings)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TopBar(router: Router) {
        TopAppBar(
            title = { ComposableSingletonsSellerKtLambda1.INSTANCE.aboutAppTitle() },
            navigationIcon = {
                IconButton(onClick = { router.navigateBack() }) { ComposableSingletonsSellerKtLambda1.INSTANCE.aboutAppBackIcon() }
            }
        )
    }

    /** The destination and the graphs that hold it, innermost first. */
    @JvmStatic
    fun getHierarchy(destination: Any?): Sequence<NavDestination> =
        generateSequence(destination as NavDestination?) { it.parent }
}
