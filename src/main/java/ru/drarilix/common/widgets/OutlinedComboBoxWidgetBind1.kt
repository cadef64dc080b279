/*
 * One Function0 class that runs one of several actions on two captured values, f and obj, with
 * classId choosing the action. The actions are: reading a reflected field, dialing a cleaned phone
 * number, passing a search result on, wrapping a parsed order-item intent in state, opening a
 * dialog and then running a callback, and listing a good's units. Each branch casts f and obj to
 * the types it needs, so the caller must pair classId with matching values.
 */
package ru.drarilix.common.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import java.lang.reflect.Field

import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.common.Log
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose
import ru.pelsatro.documents.orderitem.OrderItemUtils

// Shared Function0 implementation; classId selects which action invoke() performs
internal class OutlinedComboBoxWidgetBind1(
    private val f: Any?,
    private val classId: Int,
    private val obj: Any?
) : Function0<Any?> {
    /**
     * Returns the branch result: a value, Unit, a MutableState, the callback's result or an array.
     */
    override operator fun invoke(): Any? {
        // Any classId outside 0 to 4, negative ones included, falls to the last branch, which
        // pairs each GoodUnit of the good's Id with a label made of "k=" and its coefficient
        // formatted by Log.formatDoubleTrimZeros.
        return when(classId){
            // Reads the field f holds from obj through reflection.
            0 -> (f as Field).get(obj)
            1 -> {
                val intent = Intent(Intent.ACTION_DIAL)

                // keep digits only, plus a leading '+'
                val phoneNo = (obj as String).trim()
                var finalPhoneNo = ""
                phoneNo.forEachIndexed { i, c ->
                    if (c.isDigit() || (i == 0 && c == '+'))
                        finalPhoneNo += c
                }

                // ACTION_DIAL with a tel URI opens the dialer with the number filled in; it does
                // not place the call.
                intent.data = Uri.fromParts("tel", finalPhoneNo, null)
                (f as Context).startActivity(intent)
                Unit
            }
            // Passes the text of a SearchResult built from the pair's second element to onSelected
            // and returns that call's result.
            2 -> (f as SearchSuggestionsState).onSelected(SearchResult(null, (obj as Pair<Any?, Parcelable>).second).toString())
            // Wraps the order item parsed from the activity's intent in a new MutableState.
            3 -> mutableStateOf(OrderItemUtils.parseInputIntent(f as DrariLixContext, (obj as OrderItemActivityCompose).intent))
            4 -> {
                // Assigning a copy with isDialogOpened set to true replaces the state value, so
                // its observers see the change before the callback runs.
                val state = f as MutableState<OrderItemActivityCompose.Companion.State>
                state.value = state.value.copy(isDialogOpened = true)

                (obj as Function0<Unit>).invoke()
            }
            else -> GoodUnit.getAll((obj as Good).Id, f as DrariLixContext)
                .map { it to "k=${Log.formatDoubleTrimZeros(it._coef)}" }
                .toTypedArray()
        }
    }
}
