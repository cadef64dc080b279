package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class SellerContentLambda(
    private val state: Seller.State,
    private val changed: Int,
    private val classId: Int,
) : Lambda<Unit>(2),
    Function2<@ParameterName(name = "composer") Composer, @ParameterName(name = "param") Int, Unit> {

    /**
     * p2 is ignored: the flags always come from the changed value captured when this object was
     * built, with bit 0 set.
     */
    override fun invoke(p1: Composer, p2: Int) {
        val composer =  p1 as ComposerImpl
        // Both branches make the same Content call, so classId has no effect on the result.
        when (classId) {
            0 -> Content(state, composer, updateChangedFlags(this.changed or 1))
            else -> Content(this.state, composer, updateChangedFlags(this.changed or 1))
        }
    }
}
