package com.huawei.hms.opendevice

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import ru.drarilix.catalog.app.shoppingcart.shoppingCartLambda10
import ru.drarilix.catalog.app.shoppingcart.shoppingCartLambda8
import ru.drarilix.catalog.app.shoppingcart.shoppingCartLambda9

/** The catalog's holder under this name: the picture shown while a good has no photo. */
object p {
    /** The placeholder drawn in place of a photo that is missing or cannot be read. */
    @JvmStatic
    fun getImage(): ImageVector = Icons.Outlined.Image

    /** The order's fields of the cart: the delivery address (marked when it is missing) and the comment. */
    @Composable
    @JvmStatic
    fun OrderFields(
        address: String,
        isAddressError: Boolean,
        comment: String,
        onAddressChange: (String) -> Unit,
        onCommentChange: (String) -> Unit,
    ) {
        OutlinedTextField(value = address, onValueChange = onAddressChange, label = shoppingCartLambda8,
            isError = isAddressError, trailingIcon = shoppingCartLambda9, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = comment, onValueChange = onCommentChange, label = shoppingCartLambda10, modifier = Modifier.fillMaxWidth())
    }
}
