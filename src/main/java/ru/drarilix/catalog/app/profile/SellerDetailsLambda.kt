package ru.drarilix.catalog.app.profile

import ru.drarilix.catalog.app.ShortSellerInfo
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import ru.drarilix.catalog.app.Controller

class SellerDetailsLambda(
    private val sellerInfo: ShortSellerInfo,
    private val changed: Int,
    private val classId: Int,
) : Lambda<Unit>(2),
    Function2<@ParameterName(name = "composer") Composer, @ParameterName(name = "param") Int, Unit> {
    /**
     * p2 is ignored, and every section gets the captured flags with bit 0 set.
     */
    override fun invoke(p1: Composer, p2: Int) {
        val composer =  p1 as ComposerImpl
        // classId picks the section: 0 is Header, 1 is Contacts, and any other value is
        // Description.
        when (classId) {
            0 -> Header(sellerInfo, composer, updateChangedFlags(this.changed or 1))
            1 -> Contacts(this.sellerInfo, composer, updateChangedFlags(this.changed or 1))
            else -> Description(this.sellerInfo, composer, updateChangedFlags(this.changed or 1))
        }
    }
}
