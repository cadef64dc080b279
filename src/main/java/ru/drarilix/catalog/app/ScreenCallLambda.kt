/*
 * A composable callable that shows one screen chosen by classId: 0 LoginScreen, 1 AboutApp, 2
 * TopBar, and any other value Sellers, each given the router.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.locationSdk.b

/**
 * Invokes one screen composable chosen by classId.
 */
class ScreenCallLambda(
    private val router: Router,
    private val changed: kotlin.Int,
    private val classId: kotlin.Int,
) {
    @Composable
    operator fun invoke() {
        // classId выбирает вызываемый экран
        when (this.classId) {
            0 -> LoginScreen(this.router)
            1 -> Tasks.AboutApp(this.router)
            2 -> Tasks.TopBar(this.router)
            else -> b.Sellers(this.router)
        }
    }
}
