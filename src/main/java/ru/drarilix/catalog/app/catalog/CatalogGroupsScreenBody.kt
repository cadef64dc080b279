/*
 * Fills all available space, insets it by the given padding, and passes the groups, scope and
 * callback unchanged to GroupsLazyColumn, which lists parents, the current group and its subgroups
 * in one column.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Содержимое каталога внутри отступов [padding].
 */
@Composable
fun GroupsScreenBody(
    padding: PaddingValues,
    parents: Array<GoodGroup>,
    items: Array<GoodGroup>,
    current: GoodGroup,
    scope: CoroutineScope,
    onGotoGroup: (GoodGroup) -> Unit,
) {
    // fillMaxSize is applied before padding, so the box takes the full size and its content is
    // inset inside it.
    Box(
        Modifier
            .fillMaxSize()
            .padding(padding)
    ) {
        // The scope is only used for the 200 ms delayed jump to a parent group.
        GroupsLazyColumn(
            parents = parents,
            items = items,
            current = current,
            scope = scope,
            onGotoGroup = onGotoGroup,
        )
    }
}
