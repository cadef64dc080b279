package ru.drarilix.catalog.app.shoppingcart

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.drarilix.multiversion.dbobjects.GoodUnit

class AddToShoppingCartDlg
{
    @Parcelize
    data class State(
        val unit: GoodUnit,
        val count: Double
    ) : Parcelable
    {
        // Hashes the unit by its Id alone, so states with equal Id and count share a hash.
        override fun hashCode(): Int {
            var result = unit.Id.hashCode()
            result = 31 * result + count.hashCode()
            return result
        }
    }
}
