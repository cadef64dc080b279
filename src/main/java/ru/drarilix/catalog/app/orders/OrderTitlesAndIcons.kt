/*
 * Renders titles and icons for the order screens from eight shared instances chosen by classId.
 * Each instance draws either a Text from a string resource or an Icon with a content description.
 * When Compose allows skipping, the branch skips its group; otherwise it draws through the compose
 * helper from OrderButtonLabel.kt. The outlined delete icon is assembled from path commands on
 * first use and kept in _delete, so later calls reuse that ImageVector.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda
import ru.drarilix.catalog.app.profile._delete
import ru.drarilix.catalog.huawei.R

// One class backs several composable lambdas; classId selects which one runs
internal class OrderTitlesAndIcons(arity: Int, private val classId: Int) :
    Lambda<Unit>(arity), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Each classId draws one item: 0 the confirm-delete text, 1 the back arrow, 2 the delete
        // icon, 3 the add-to-cart icon. 4, 5 and 6 draw the active, completed and orders titles,
        // and any other value draws the back arrow.
        when (this.classId) {
            // Skips only when (changed and 0xb) is exactly 2 and the composer is skipping. For
            // example, changed 6 masks to 2 and can skip, while changed 3 masks to 3 and always
            // draws.
            0 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) { Text(stringResource(R.string.confirm_del_order)) }
            }

            1 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) {
                Icon(
                    Icons.Filled.ArrowBack,
                    stringResource(R.string.back)
                )
                }
            }

            2 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // The outlined delete icon is built once and cached
                var vector = _delete
                if (vector == null) {
                    // Size and viewport are both 24, so one path unit maps to one dp. autoMirror
                    // false keeps the icon unflipped in right-to-left layouts.
                    val builder = ImageVector.Builder(
                        "Outlined.Delete", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false
                    )
                    // Icon draws with its default tint, so this black fill is recolored on screen.
                    val color = SolidColor(Color.Black)
                    val pathBuilder = PathBuilder()
                    // Inner rectangle: from (16,9) down to y 19, left to x 8, up to y 9, then
                    // right 8 back to (16,9).
                    pathBuilder.moveTo(16.0f, 9.0f)
                    pathBuilder.verticalLineToRelative(10.0f)
                    pathBuilder.horizontalLineTo(8.0f)
                    pathBuilder.verticalLineTo(9.0f)
                    pathBuilder.horizontalLineToRelative(8.0f)
                    // The lid starts relative to (16,9), where the rectangle ended, so it begins
                    // at (14.5,3). It runs left to 9.5, diagonally to (8.5,4), out to x 5, down to
                    // y 6, right to x 19, up to y 4, left to 15.5 and back to (14.5,3).
                    pathBuilder.moveToRelative(-1.5f, -6.0f)
                    pathBuilder.horizontalLineToRelative(-5.0f)
                    pathBuilder.lineToRelative(-1.0f, 1.0f)
                    pathBuilder.horizontalLineTo(5.0f)
                    pathBuilder.verticalLineToRelative(2.0f)
                    pathBuilder.horizontalLineToRelative(14.0f)
                    pathBuilder.verticalLineTo(4.0f)
                    pathBuilder.horizontalLineToRelative(-3.5f)
                    pathBuilder.lineToRelative(-1.0f, -1.0f)
                    pathBuilder.close()
                    // Outer body: left along y 7 to x 6, down to y 19, round to (8,21), right to
                    // 16, round to (18,19), then up. It winds opposite to the inner rectangle, so
                    // the default non-zero fill leaves that rectangle hollow.
                    pathBuilder.moveTo(18.0f, 7.0f)
                    pathBuilder.horizontalLineTo(6.0f)
                    pathBuilder.verticalLineToRelative(12.0f)
                    pathBuilder.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    pathBuilder.horizontalLineToRelative(8.0f)
                    pathBuilder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    pathBuilder.verticalLineTo(7.0f)
                    pathBuilder.close()
                    builder.addPath(pathBuilder.nodes, fill = color)
                    vector = builder.build()
                    _delete = vector
                }
                // vector is non-null here, either read from _delete or just built.
                compose(composer, changed) {
                Icon(
                    vector!!,
                    stringResource(R.string.delete_order)
                )
                }
            }

            3 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) {
                Icon(
                    Icons.Filled.AddShoppingCart,
                    stringResource(R.string.put_to_cart)
                )
                }
            }

            4 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) { Text(stringResource(R.string.orders_active)) }
            }

            5 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) { Text(stringResource(R.string.orders_completed)) }
            }

            6 -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) { Text(stringResource(R.string.orders)) }
            }

            else -> if ((changed and 0xb) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                compose(composer, changed) {
                Icon(
                    Icons.Filled.ArrowBack,
                    stringResource(R.string.back)
                )
                }
            }
        }
    }

    /**
     * Arity 2 matches Function2 (composer, changed). INSTANCE through INSTANCE$7 carry classIds 0
     * to 7, and 7 reaches the else branch.
     */
    companion object {
        @JvmField
        val INSTANCE: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 0
        )
        @JvmField
        val `INSTANCE$1`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 1
        )
        @JvmField
        val `INSTANCE$2`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 2
        )
        @JvmField
        val `INSTANCE$3`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 3
        )
        @JvmField
        val `INSTANCE$4`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 4
        )
        @JvmField
        val `INSTANCE$5`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 5
        )
        @JvmField
        val `INSTANCE$6`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 6
        )
        @JvmField
        val `INSTANCE$7`: OrderTitlesAndIcons = OrderTitlesAndIcons(
            2, 7
        )
    }
}
