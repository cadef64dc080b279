package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

import kotlin.collections.SetsKt
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

import okhttp3.Request

import ru.drarilix.catalog.app.Router

// Restart lambda for the top bars; classId selects which one is re-invoked.
class `SellerKt$TopBar$2`(
    @JvmField val scrollBehavior: Request.Builder,
    @JvmField val router: Router,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        val i = classId
        // The composer and flag casts run once before the branch, so both top bars share them. The
        // passed flag value is discarded in favour of the captured changed.
        val impl = o as ComposerImpl
        (o1 as Number).toInt()
        when (i) {
            0 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                SellerKt.`_access$TopBar`(scrollBehavior, router, impl, updateChangedFlags)
                return Unit
            }
            else -> {
                // Any classId other than 0 goes to the SetsKt top bar.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                SetsKt.`_access$TopBar`(scrollBehavior, router, impl, updateChangedFlags)
                return Unit
            }
        }
    }
}
