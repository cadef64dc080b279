package ru.drarilix.catalog.app.profile

import androidx.compose.material3.CardKt
import androidx.compose.material3.FloatingActionButtonKt
import androidx.compose.runtime.ComposerImpl

import com.huawei.hmf.tasks.Tasks

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

import ru.drarilix.catalog.app.`ComposableSingletons$LoginScreenKt`
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.`Router$onNavigateBack$1`

// Shared top bar content lambda; classId selects which button is shown.
class `SellerKt$TopBar$1`(
    @JvmField val router: Router,
    @JvmField val classId: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Each branch except 2 builds a new Router$onNavigateBack$1 around router every time it
     * composes, and each uses a different integer with it.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        when (classId) {
            0 -> {
                val impl = o as ComposerImpl
                // Skip when nothing changed and the composer allows skipping.
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    CardKt.IconButton(`Router$onNavigateBack$1`(router, 13), null, false, null, null,
                            `ComposableSingletons$SellerKt`.lambda_2, impl, 196608, 30)
                }
                return Unit
            }
            1 -> {
                val impl = o as ComposerImpl
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    CardKt.TextButton(`Router$onNavigateBack$1`(router, 2), null, false, null, null, null, null,
                            null, null, `ComposableSingletons$LoginScreenKt`.lambda_1, impl, 805306368, 510)
                }
                return Unit
            }
            2 -> {
                val impl = o as ComposerImpl
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // No click lambda is built here; router and the composer are handed on
                    // directly.
                    Tasks.`_access$TopBar`(router, impl, 8)
                }
                return Unit
            }
            3 -> {
                val impl = o as ComposerImpl
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    CardKt.IconButton(`Router$onNavigateBack$1`(router, 9), null, false, null, null,
                            `ComposableSingletons$AboutAppKt`.lambda_3, impl, 196608, 30)
                }
                return Unit
            }
            4 -> {
                val impl = o as ComposerImpl
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    FloatingActionButtonKt.FloatingActionButton_X_z6DiA(`Router$onNavigateBack$1`(router, 10),
                            null, null, 0L, 0L, null, null, `ComposableSingletons$MySellersKt`.lambda_1, impl,
                            12582912, 126)
                }
                return Unit
            }
            5 -> {
                val impl = o as ComposerImpl
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    CardKt.IconButton(`Router$onNavigateBack$1`(router, 11), null, false, null, null,
                            `ComposableSingletons$MySellersKt`.lambda_3, impl, 196608, 30)
                }
                return Unit
            }
            else -> {
                // Every classId other than 0 to 5 takes this branch.
                val impl = o as ComposerImpl
                if (((o1 as Number).toInt() and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    CardKt.IconButton(`Router$onNavigateBack$1`(router, 14), null, false, null, null,
                            `ComposableSingletons$SellersKt`.lambda_2, impl, 196608, 30)
                }
                return Unit
            }
        }
    }
}
