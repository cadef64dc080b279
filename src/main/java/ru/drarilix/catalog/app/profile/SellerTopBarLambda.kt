package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import okhttp3.Request
import ru.drarilix.catalog.app.Router

class SellerTopBarLambda(
    private val scrollBehavior: Request.Builder,
    private val router: Router,
    private val classId: Int
) :
    Function2<@ParameterName(name = "composer") Composer?, @ParameterName(name = "param") Int, Unit>,
    Lambda<Unit>(2) {
    override fun invoke(p1: Composer?, p2: Int) {
        // A null composer fails this cast even though the parameter type allows null.
        val composer =  p1 as ComposerImpl
        // Nothing changed and recomposition may be skipped
        if ((p2 and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        when (classId) {
            // The flags are always 64, whatever p2 holds, and both branches make the same call.
            0 -> TopBar(scrollBehavior, router, composer, 64)
            else -> TopBar(scrollBehavior, router, composer, 64)
        }
    }
}
