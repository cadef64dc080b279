package ru.drarilix.catalog.app.catalog

import java9.util.CatalogItem
import java9.util.CurrentItem
import java9.util.ParentItem
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Элемент списка групп: родитель, текущая или дочерняя.
 *
 * @param scope область элемента списка.
 * @param index позиция в [all].
 * @param parents родительские группы.
 * @param all родительские, текущая и дочерние группы подряд.
 * @param onGotoGroup навигация в группу.
 * @param coroutineScope область корутин для отложенного перехода к родительской группе.
 */
@Composable
fun GroupListItem(
    scope: LazyItemScope,
    index: Int,
    parents: Array<GoodGroup>,
    all: Array<GoodGroup>,
    onGotoGroup: (GoodGroup) -> Unit,
    coroutineScope: CoroutineScope,
) {
    // all holds parents, then current, then children, so the index range picks the row kind. A
    // parent tap is delayed, the current row is not clickable, and a child navigates at once.
    if (index in parents.indices) {
        val onClick = CatalogGroupClickLaunch(coroutineScope, onGotoGroup, all, index)
        ParentItem(Modifier.clickable { onClick.invoke() }, all[index])
    } else if (index == parents.size) {
        CurrentItem(all[index])
    } else {
        val onClick2 = CatalogItemClick(onGotoGroup, all, index)
        CatalogItem(Modifier.clickable { onClick2.invoke() }, all[index])
    }

    // Every row gets a divider, the current group included.
    Divider()
}
