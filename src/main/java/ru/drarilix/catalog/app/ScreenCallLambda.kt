package ru.drarilix.catalog.app

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.locationSdk.b

/**
 * Invokes one screen composable chosen by classId, passing on the stored changed flags.
 */
class ScreenCallLambda(
    private val router: Router,
    private val changed: kotlin.Int,
    private val classId: kotlin.Int,
) : Function2<kotlin.Any?, kotlin.Any?, kotlin.Any?> {
    override operator fun invoke(p1: kotlin.Any?, p2: kotlin.Any?): kotlin.Any? {
        val composer = p1 as ComposerImpl
        (p2 as kotlin.Number).toInt()
        // classId выбирает вызываемый экран
        when (this.classId) {
            0 -> {
                // Every branch sets the lowest changed bit before the flags are converted and
                // passed to the callee.
                val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
                PhoneUiKt.LoginScreen(
                    this.router,
                    composer, updateChangedFlags
                )
            }
            1 -> {
                val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
                Tasks.AboutApp(
                    this.router,
                    composer, updateChangedFlags
                )
            }
            2 -> {
                val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
                Tasks.`_access$TopBar`(
                    this.router,
                    composer, updateChangedFlags
                )
            }
            else -> {
                val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
                // Any classId other than 0, 1 or 2 lands here.
                b.Sellers(
                    this.router,
                    composer, updateChangedFlags
                )
            }
        }
        return Unit
    }
}
