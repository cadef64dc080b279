@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package ru.drarilix.common.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.calculateTransformOrigin
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import java.util.Date
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.orders.Info
import ru.drarilix.catalog.app.orders.Order
import ru.drarilix.catalog.app.profile.Fab
import ru.drarilix.catalog.app.profile.Profile
import ru.drarilix.catalog.app.profile.Sellers
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartButton
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlg
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

/**
 * The state's type depends on classId: Boolean for the button branches, Int, String, or one of the
 * screen State classes. A value of the wrong type throws ClassCastException at the cast.
 */
class NumberFieldLambda(
    private val isShowCalculator: MutableState<Any?>,
    private val classId: Int
) : Function2<Any?, Any?, Unit> {
    /**
     * p1 must be a Composer and p2 a Number with the change flags in every branch that draws. The
     * other branches read p1 and p2 as plain values instead.
     */
    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ) {
        when (classId) {
            0 -> compose(p1, p2) { IconButton({ isShowCalculator.value = true }) { Icon(Icons.Outlined.Calculate, "") } }
            // The origin computed from the two IntRect bounds replaces the state value.
            1 -> isShowCalculator.value = calculateTransformOrigin(p1 as IntRect, p2 as IntRect)
            2 -> isShowCalculator.value = calculateTransformOrigin(p1 as IntRect, p2 as IntRect)
            3 -> compose(p1, p2) { AddToShoppingCartButton { isShowCalculator.value = true } }
            // p1 must be an Int. It is stored as the new state value.
            4 -> { isShowCalculator.value = p1 as Int }
            // An order with no statuses draws nothing.
            5 -> compose(p1, p2) { (isShowCalculator.value as Order.State).statuses.lastOrNull()?.let { Info(it) } }
            6 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            7 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            8 -> compose(p1, p2) {
                isShowCalculator.value.apply {
                    // A value that is neither an ImageBitmap nor an ImageVector draws nothing.
                    when (isShowCalculator.value) {
                        is ImageBitmap -> Image(this as ImageBitmap, "", Modifier.size(40.0.dp))
                        is ImageVector -> Icon(this as ImageVector, "", Modifier.size(40.0.dp))
                    }
                }
            }
            9 -> compose(p1, p2) {
                // An error message takes precedence over the progress message.
                if ((isShowCalculator.value as Profile.State).errorFullLoad != null) {
                    Text((isShowCalculator.value as Profile.State).errorFullLoad!!, color = MaterialTheme.colorScheme.error, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                } else {
                    Text((isShowCalculator.value as Profile.State).msgFullLoad, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The !! expects errorFullLoad to be set whenever this branch is drawn.
            10 -> compose(p1, p2) {
                Text((isShowCalculator.value as Profile.State).errorFullLoad!!,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium)
            }
            11 -> compose(p1, p2) {
                // Null dbParams falls back to Date(0), whose time of 0 shows the "must load data"
                // prompt instead of a date.
                val lastLoadDate = (isShowCalculator.value as Controller.MainState).dbParams?.lastLoadDate ?: Date(0)
                "${
                    when (lastLoadDate.time > 0) {
                        true -> Log.formatDate(LocalContext.current, lastLoadDate)
                        false -> stringResource(R.string.must_load_data)
                    }
                }".apply { Text(this, overflow = TextOverflow.Ellipsis, maxLines = 1) }
            }
            12 -> compose(p1, p2) {
                Text((isShowCalculator.value as Controller.MainState).dbParams?.let {
                    try {
                        // Any exception while reading the preference, or null dbParams, gives an
                        // empty line rather than failing the draw.
                        it.Preferences.getString("NameSeller", "")
                    } catch (e: Exception) {
                        ""
                    }
                } ?: "", overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            13 -> compose(p1, p2) {
                // Null state shows the Store icon as a placeholder.
                if ((isShowCalculator.value as ImageBitmap?) != null)
                    Image(isShowCalculator.value as ImageBitmap, "", Modifier.fillMaxSize())
                else
                    Image(Icons.Outlined.Store, "", Modifier.fillMaxSize())
            }
            14 -> compose(p1, p2) {
                // The button appears only after loading has finished without an error. The same
                // state is handed to Fab so it can update it.
                with((isShowCalculator.value as Sellers.State)) { if (!isLoading && error == null) Fab(isShowCalculator as MutableState<Sellers.State>) }
            }
            // Count is applied before good, and each copy reads the current value, so when both
            // arguments are given the second copy keeps the new count. A null argument leaves its
            // field unchanged.
            15 -> {
                (p1 as Double?)?.also { isShowCalculator.value = (isShowCalculator.value as AddToShoppingCartDlg.State).copy(count = it) }
                (p2 as GoodUnit?)?.also { isShowCalculator.value = (isShowCalculator.value as AddToShoppingCartDlg.State).copy(good = it) }
            }
            16 -> { isShowCalculator.value = p1 as Int }
            17 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            18 -> compose(p1, p2) {
                AddressField((isShowCalculator.value as String),
                    stringResource(R.string.address)) { isShowCalculator.value = (it) }
            }
            19 -> compose(p1, p2) { ExposedDropdownMenuDefaults.TrailingIcon(isShowCalculator.value as Boolean) }
            20 -> compose(p1, p2) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    val st = (isShowCalculator.value as State)
                    Text(st.op1, Modifier.fillMaxWidth(), textAlign = TextAlign.Right)
                    Text("${st.operation}")
                    Text(st.text.annotatedString.text, Modifier.fillMaxWidth(), textAlign = TextAlign.Right)
                }
            }
            21 -> compose(p1, p2) { ExposedDropdownMenuDefaults.TrailingIcon(isShowCalculator.value as Boolean) }
            22 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            23 -> compose(p1, p2) { Text(isShowCalculator.value as String) }
            24 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.add_photo))
                }
            }
            25 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.take_photo))
                }
            }
            26 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.load_photos))
                }
            }
            27 -> compose(p1, p2) { MarksTitle() }
            else -> compose(p1, p2) {
                // Tab 0 is selected when idxTab is 0 and tab 1 when it is 1. A click copies the
                // state with the new index, so the rest of the state is kept.
                Tab((isShowCalculator.value as OrderItemActivityCompose.Companion.State).idxTab == 0,
                    { isShowCalculator.value = (isShowCalculator.value as OrderItemActivityCompose.Companion.State).copy(idxTab = 0) },
                    text = { Text("Товар") })
                Tab((isShowCalculator.value as OrderItemActivityCompose.Companion.State).idxTab == 1,
                    { isShowCalculator.value = (isShowCalculator.value as OrderItemActivityCompose.Companion.State).copy(idxTab = 1) },
                    text = { MarksTitle() })
            }
        }
    }

    // Marks counter: number of labels out of count + bonus
    @Composable
    private fun MarksTitle() {
        val value = isShowCalculator.value as OrderItemActivityCompose.Companion.State
        // Null count or bonus counts as zero, and the sum is truncated. For example, count 2.5
        // plus bonus 1.0 gives 3.
        val total = ((value.count ?: 0.0) + (value.bonus ?: 0.0)).toInt()
        Text("Марки ( ${value.labels.size} из $total )")
    }

    // At runtime a composable lambda is a (Composer, Int) -> Unit function
    private fun compose(composer: Any?, changed: Any?, content: @Composable () -> Unit) =
        (content as (Composer, Int) -> Unit)(composer as Composer, (changed as Number).toInt())
}
