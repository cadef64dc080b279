package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.Composable

import ru.drarilix.catalog.app.profile.SellerLogo
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.OrderStatus
import ru.pelsatro.app.State
import ru.pelsatro.app.VisitesSection

/**
 * Restart lambda for several composables. classId picks the target and statusLast holds its
 * argument. (The library code that was merged into this class stands in OrderInfoLambdaLibrary.kt.)
 */
class OrderInfoLambda(val changed: Int, val classId: Int, val statusLast: Any?) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Any classId other than 0 and 12..14 falls to the last branch.
        when (classId) {
            0 -> Info(statusLast as OrderStatus)
            12 -> java9.util.CurrentItem(statusLast as GoodGroup)
            13 -> kotlin.AddToShoppingCartButton(statusLast as () -> Unit)
            // statusLast is passed without a cast here, so any type reaches the callee.
            14 -> SellerLogo(statusLast)
            else -> VisitesSection(statusLast as State)
        }
    }
}
