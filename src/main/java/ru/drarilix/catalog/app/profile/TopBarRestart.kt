package ru.drarilix.catalog.app.profile

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable

import ru.drarilix.catalog.app.Router

/** Restart lambda of two top bars: 0 the seller screen's, any other the my-sellers screen's. */
@OptIn(ExperimentalMaterial3Api::class)
class TopBarRestart(
    @JvmField val scrollBehavior: TopAppBarScrollBehavior,
    @JvmField val router: Router,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> TopBar(scrollBehavior, router)
            else -> kotlin.collections.TopBar(scrollBehavior, router)
        }
    }
}
