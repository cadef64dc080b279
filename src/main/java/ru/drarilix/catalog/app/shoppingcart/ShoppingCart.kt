/*
 * Supplies the shopping cart screen's fixed Compose content: text labels read from string
 * resources, plus clear-cart and location icons. It also defines a Parcelable State for the order
 * form. State carries order mode, the address with its error flag, a comment, an optional error
 * message, and waiting, sent-dialog and scroll-to-end flags. writeToParcel and CREATOR must agree
 * on field order and encoding, because Parcel values are read back by position.
 */
package ru.drarilix.catalog.app.shoppingcart

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.huawei.hms.push.LocationIcon
import ru.drarilix.catalog.huawei.R

/**
 * The RowScope receiver lets these labels be passed directly where content with a RowScope
 * receiver is expected.
 */
internal val shoppingCartLambda1: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel))
}

internal val shoppingCartLambda2: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.send_order))
}

internal val shoppingCartLambda3: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.create_order))
}

internal val shoppingCartLambda4: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ok))
}

/**
 * Lambdas from here on take no receiver, so they fit plain composable slots.
 */
internal val shoppingCartLambda5: @Composable () -> Unit = {
    Text(text = stringResource(R.string.order_sent))
}

internal val shoppingCartLambda6: @Composable () -> Unit = {
    Text(text = stringResource(R.string.page_shopping_cart))
}

internal val shoppingCartLambda7: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.DeleteForever,
        contentDescription = stringResource(R.string.clear_shopping_cart)
    )
}

internal val shoppingCartLambda8: @Composable () -> Unit = {
    Text(text = stringResource(R.string.delivery_address))
}

internal val shoppingCartLambda9: @Composable () -> Unit = {
    Icon(
        imageVector = LocationIcon.getLocationOn(),
        contentDescription = stringResource(R.string.get_address_by_location)
    )
}

internal val shoppingCartLambda10: @Composable () -> Unit = {
    Text(text = stringResource(R.string.comment))
}

internal class ShoppingCart {
    data class State(val isOrderMode: Boolean, val address: String, val isAddressError: Boolean, val comment: String, val error: String?, val isWaiting: Boolean, val isShowOrderSentDialog: Boolean, val scrollToEnd: Boolean) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The incoming flags argument is not used; the variable is reused to hold each Boolean
            // as 1 or 0 before it is written.
            var flags = flags
            flags = if (isOrderMode) 1 else 0
            dest.writeInt(flags)
            // Strings sit between the Int flags; address is non-null here and is read back with a
            // non-null assertion.
            dest.writeString(address)
            flags = if (isAddressError) 1 else 0
            dest.writeInt(flags)
            dest.writeString(comment)
            // Only error may be null; writeString accepts null, and the matching readString
            // returns it as null.
            dest.writeString(error)
            flags = if (isWaiting) 1 else 0
            dest.writeInt(flags)
            flags = if (isShowOrderSentDialog) 1 else 0
            dest.writeInt(flags)
            flags = if (scrollToEnd) 1 else 0
            dest.writeInt(flags)
        }

        companion object {
            // Reads the fields in the order writeToParcel writes them
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    // Each Int is decoded with != 0, so a written 1 becomes true and 0 becomes
                    // false; a null read for address or comment throws.
                    return State(
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )
                }

                // Returns an array of size nulls; a size of 0 yields an empty array.
                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}

