/*
 * Turns one Function1 class into many state-updating callbacks: classId, fixed at construction,
 * picks a branch that casts the incoming argument and writes the result into the single
 * MutableState passed in. Some branches store the argument directly, such as sizes, lists, strings
 * or booleans. The others read the current screen state and replace it with a data-class copy that
 * changes a few fields. Every branch casts both the argument and the stored value, so the state
 * must already hold the type its branch expects, or a ClassCastException is thrown.
 */
package ru.drarilix.common.ui

import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.DatabaseUpdate
import ru.drarilix.catalog.app.PhoneUi
import ru.drarilix.catalog.app.filterEditablePhoneNumber
import ru.drarilix.catalog.app.catalog.GroupItems
import ru.drarilix.catalog.app.profile.Profile
import ru.drarilix.catalog.app.shoppingcart.ShoppingCart
import ru.drarilix.catalog.ui.controls.AddressFieldState
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Discount
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose
import ru.belrorex.database.DbModel

/**
 * sizeText is the only state any branch writes. Depending on classId it holds a size, a list, a
 * configuration, a string, a boolean or a screen state, not only text sizes.
 */
class NumberField3Lambda(private val sizeText: MutableState<Any?>, private val classId: Int) : Function1<Any?, Any> {

    /**
     * Every branch returns Unit after at most one state write. The one exception is branch 19,
     * which also writes preferences.
     */
    override fun invoke(obj: Any?): Any {
        val it = obj
        val unit = Unit
        val state = this.sizeText
        when (this.classId) {
            0 -> {
                val size = (it as LayoutCoordinates).size
                state.value = size
                return unit
            }
            1 -> {
                state.value = it as List<*>
                return unit
            }
            2 -> {
                // The copy constructor stores a separate Configuration, so later changes to the
                // passed object do not reach the stored one.
                state.value = Configuration(it as Configuration)
                return unit
            }
            3 -> {
                val list = it as List<*>
                // Merges a partial load status: a null progress or error keeps the stored one, but
                // a null msg becomes an empty string. For example, progress null and msg "x" keep
                // the old progress and set msg to "x".
                val fullLoadState = Controller.getFullLoadState(list)
                val value = state.value as DatabaseUpdate.State
                val progress = fullLoadState.progress
                val f = progress ?: (state.value as DatabaseUpdate.State).progress
                val msg = fullLoadState.msg
                val s = msg ?: ""
                val error = fullLoadState.error
                state.value = value.copy(progress = f, msg = s, error = error ?: (state.value as DatabaseUpdate.State).error)
                return unit
            }
            4 -> {
                // Only the first size is kept. A size is stored while the state still equals
                // IntSize.Zero, so a first (320, 48) is stored and a later (300, 48) is ignored
                // unless the state is reset to Zero.
                if (state.value == IntSize.Zero) {
                    state.value = it as IntSize
                }
                return unit
            }
            5 -> {
                if (state.value == IntSize.Zero) {
                    state.value = it as IntSize
                }
                return unit
            }
            6 -> {
                state.value = (state.value as Controller.MainState).copy(counterUpdate = (state.value as Controller.MainState).counterUpdate + 1)
                return unit
            }
            7 -> {
                // The typed text is filtered through filterEditablePhoneNumber before storing, and
                // any phone change clears isCodeSent in the same copy.
                state.value = (state.value as PhoneUi.State).copy(phone = filterEditablePhoneNumber(it as String), isCodeSent = false)
                return unit
            }
            8 -> {
                state.value = (state.value as PhoneUi.State).copy(code = it as String)
                return unit
            }
            9 -> {
                if (state.value == IntSize.Zero) {
                    state.value = it as IntSize
                }
                return unit
            }
            10 -> {
                val booleanValue = it as Boolean
                state.value = (state.value as GroupItems.State).copy(showSortMenu = booleanValue)
                return unit
            }
            11 -> {
                val booleanValue2 = it as Boolean
                state.value = (state.value as GroupItems.State).copy(showFilter = booleanValue2)
                return unit
            }
            12 -> {
                // Picking a sort type also closes the sort menu in one copy, giving a single state
                // write.
                state.value = (state.value as GroupItems.State).copy(sortType = it as DbModel.SortType, showSortMenu = false)
                return unit
            }
            13 -> {
                val booleanValue3 = it as Boolean
                state.value = (state.value as GroupItems.State).copy(showSortMenu = booleanValue3)
                return unit
            }
            14 -> {
                val booleanValue4 = it as Boolean
                state.value = (state.value as GroupItems.State).copy(showFilter = booleanValue4)
                return unit
            }
            15 -> {
                state.value = (state.value as GroupItems.State).copy(sortType = it as DbModel.SortType, showSortMenu = false)
                return unit
            }
            16 -> {
                state.value = it as Boolean
                return unit
            }
            17 -> {
                state.value = it as String
                return unit
            }
            18 -> {
                val list = it as List<*>
                val fullLoadState = Controller.getFullLoadState(list)
                val value = state.value as Profile.State
                val msg = fullLoadState.msg
                val s = msg ?: (state.value as Profile.State).msgFullLoad
                val error = fullLoadState.error
                // isFullLoadRunning is taken as given, while a null message or error falls back to
                // the values already stored.
                state.value = value.copy(isFullLoadRunning = fullLoadState.isRunning, msgFullLoad = s, errorFullLoad = error ?: (state.value as Profile.State).errorFullLoad)
                return unit
            }
            19 -> {
                val str = it as String
                state.value = (state.value as Profile.State).copy(clientAddress = str)
                // After the state update, the address is saved to the "Global" preferences under
                // "ClientAddress". Mode 0 is Context.MODE_PRIVATE, and commit writes
                // synchronously.
                val edit = Globals.context.getSharedPreferences("Global", 0).edit()
                edit.putString("ClientAddress", str)
                edit.commit()
                return unit
            }
            20 -> {
                val size2 = (it as LayoutCoordinates).size
                state.value = IntSize(size2.width, size2.height)
                return unit
            }
            21 -> {
                // Editing the address clears isAddressError in the same copy.
                state.value = (state.value as ShoppingCart.State).copy(address = it as String, isAddressError = false)
                return unit
            }
            22 -> {
                state.value = (state.value as ShoppingCart.State).copy(comment = it as String)
                return unit
            }
            23 -> {
                state.value = it as String
                return unit
            }
            24 -> {
                state.value = (state.value as AddressFieldState).copy(expanded = false)
                return unit
            }
            25 -> {
                state.value = it as Boolean
                return unit
            }
            26 -> {
                state.value = it as IntSize
                return unit
            }
            27 -> {
                val string = it as String
                // The raw text and its parsed value are stored together, so countText always shows
                // what was typed whatever value count receives.
                state.value = (state.value as OrderItemActivityCompose.Companion.State).copy(countText = string, count = Log.parseDoubleOrNull(string))
                return unit
            }
            28 -> {
                val string2 = it as String
                val doubleValue = Log.parseDoubleOrNull(string2)
                // priceBase is the parsed price divided by the unit's _coef; "120" with _coef 12
                // gives 10.0. If parsing yields null, priceBase keeps its old value while
                // priceText still takes the new text.
                state.value = (state.value as OrderItemActivityCompose.Companion.State).copy(
                    priceBase = if (doubleValue != null) doubleValue / (state.value as OrderItemActivityCompose.Companion.State).unit._coef else (state.value as OrderItemActivityCompose.Companion.State).priceBase,
                    priceText = string2
                )
                return unit
            }
            else -> {
                // Reached by every classId outside 0 to 28, so an unexpected id is treated as a
                // discount change.
                val discount = it as Discount
                state.value = (state.value as OrderItemActivityCompose.Companion.State).copy(discount = discount)
                return unit
            }
        }
    }
}
