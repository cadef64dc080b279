package ru.drarilix.catalog.app.profile

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import ru.drarilix.catalog.app.Router

/** The seller screen's top bar as a slot lambda; both variants draw the same bar. */
@OptIn(ExperimentalMaterial3Api::class)
class SellerTopBarSlot(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val router: Router,
    private val classId: Int
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> TopBar(scrollBehavior, router)
            else -> TopBar(scrollBehavior, router)
        }
    }
}
