/*
 * Declares the parcelable state of an add-to-cart dialog, a GoodUnit and a count, plus two
 * composables showing the localized ok and cancel strings.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R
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
        // Hashes the unit by its Id only, while the generated equals compares the whole unit.
        // States that are equal must therefore have units with equal Id values.
        override fun hashCode(): Int {
            var result = unit.Id.hashCode()
            result = 31 * result + count.hashCode()
            return result
        }
    }
}

/**
 * Row-scoped content, so it can fill a button slot.
 */
private val lambda_1: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ok))
}

private val lambda_2: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel))
}
