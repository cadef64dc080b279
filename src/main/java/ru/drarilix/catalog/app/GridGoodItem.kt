package ru.drarilix.catalog.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.text.GoodImagesPreview
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel

/**
 * A good as a grid cell: its photo (the cells share one measured width, stateSizeImage), then its
 * name, price and cart button. A tap on the cell opens the good.
 */
@Composable
fun GridGoodItem(
    contextDrariLix: DrariLixContext,
    itemInfo: DbModel.ItemInfo,
    stateSizeImage: MutableState<*>,
    unitsOf: DbModel.ShoppingCartItem?,
    onSetShoppingCart: (GoodUnit, Double) -> Unit,
    onItemClicked: () -> Any?,
) {
    OutlinedCard(Modifier.fillMaxWidth().clickable { onItemClicked() }) {
        ItemImage(contextDrariLix, itemInfo.good, CardDefaults.outlinedShape, stateSizeImage)
        ItemInfo(contextDrariLix, itemInfo, unitsOf, onSetShoppingCart)
    }
}

/** A good as a list row: a small photo beside its name, price and cart button. */
@Composable
fun ListGoodItem(
    contextDrariLix: DrariLixContext,
    itemInfo: DbModel.ItemInfo,
    stateSizeImage: MutableState<*>,
    unitsOf: DbModel.ShoppingCartItem?,
    onSetShoppingCart: (GoodUnit, Double) -> Unit,
    onItemClicked: () -> Any?,
) {
    Row(Modifier.fillMaxWidth().clickable { onItemClicked() }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(72.dp)) { ItemImage(contextDrariLix, itemInfo.good, CardDefaults.outlinedShape, stateSizeImage) }
        Box(Modifier.weight(1f)) { ItemInfo(contextDrariLix, itemInfo, unitsOf, onSetShoppingCart) }
    }
}

/**
 * The good's photos in a square as wide as the cell: the first cell measures the width, the
 * others take it from stateSizeImage.
 */
@Composable
fun ItemImage(contextDrariLix: DrariLixContext, good: Good, shape: Shape, stateSizeImage: MutableState<*>) {
    val width = stateSizeImage.value as? Int ?: 0
    if (width == 0) {
        @Suppress("UNCHECKED_CAST")
        Box(Modifier.fillMaxWidth().aspectRatio(1f).onSizeChanged { (stateSizeImage as MutableState<Any?>).value = it.width })
    } else {
        GoodImagesPreview(contextDrariLix, IntSize(width, width), good, false, shape)
    }
}

/** Name, manufacturer and price of the good; the button puts one more of its unit into the cart. */
@Composable
private fun ItemInfo(
    contextDrariLix: DrariLixContext,
    itemInfo: DbModel.ItemInfo,
    unitsOf: DbModel.ShoppingCartItem?,
    onSetShoppingCart: (GoodUnit, Double) -> Unit,
) {
    val isInCart = unitsOf != null
    Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(itemInfo.good.Descr, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        if (itemInfo.manufacturer.isNotEmpty()) Text(itemInfo.manufacturer, style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(Formatter.formatSumWithoutCents(contextDrariLix, itemInfo.priceClient ?: itemInfo.priceDefault ?: 0.0, true),
                Modifier.weight(1f), color = MaterialTheme.colorScheme.tertiary)
            if (unitsOf != null) Text(Formatter.formatCount(unitsOf.count, unitsOf.unit, true), style = MaterialTheme.typography.bodySmall)
            IconButton(onClick = {
                if (unitsOf != null) onSetShoppingCart(unitsOf.unit, unitsOf.count + 1)
                else onSetShoppingCart(itemInfo.good.defaultUnit, 1.0)
            }) {
                if (isInCart)
                    Icon(Icons.Filled.ShoppingCart, stringResource(R.string.put_to_cart), tint = MaterialTheme.colorScheme.tertiary)
                else
                    Icon(Icons.Filled.AddShoppingCart, stringResource(R.string.put_to_cart), tint = MaterialTheme.colorScheme.onPrimaryContainer)
            }
        }
    }
}
