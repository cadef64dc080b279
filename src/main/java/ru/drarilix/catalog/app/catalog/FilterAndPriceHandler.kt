/*
 * Builds the callback the filter dialog calls when a filter is applied. It puts the new filter
 * into the shared screen state, which recomposes the goods view, and saves the list mode and
 * history flag in private preferences.
 */
package ru.drarilix.catalog.app.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import ru.drarilix.multiversion.documents.DrariLixContext

internal fun FilterAndPriceHandler(
    state: MutableState<GroupItems.State>,
    contextDrariLix: DrariLixContext
): (FilterGoods) -> Unit = { filter ->
    state.value = state.value
        .copy(filter = filter)
    contextDrariLix.context.getSharedPreferences(GroupItems::class.java.name, Context.MODE_PRIVATE).edit {
        // The list mode is stored under the enum constant's name in a preferences file named after
        // the GroupItems class.
        putString(
            "listViewMode",
            filter.listMode.name
        )
        putBoolean("isFilterHistory", filter.isFilterHistory)
    }
}
