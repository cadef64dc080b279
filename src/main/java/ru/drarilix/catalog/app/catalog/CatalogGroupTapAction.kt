package ru.drarilix.catalog.app.catalog

import android.net.Uri
import androidx.compose.runtime.MutableState
import java9.util.getParents
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.belrorex.database.DbModel

/**
 * Обработчик нажатия на группу в списке каталога: навигация в товары группы
 * или разворот дочерних групп.
 *
 * @param contextDrariLix контекст базы данных.
 * @param state состояние экрана (текущая группа, путь, список групп).
 * @param onNavigate переход по маршруту навигации.
 */
class CatalogGroupTapAction(
    private val contextDrariLix: DrariLixContext,
    private val state: MutableState<State>,
    private val onNavigate: (String) -> Unit,
) : (GoodGroup) -> Unit {

    /**
     * Для группы с товарами открывает список её товаров, иначе показывает в `state` её подгруппы.
     *
     * @param group выбранная группа.
     */
    override fun invoke(group: GoodGroup) {
        // A group that holds goods opens its goods list; otherwise the screen stays and descends
        // into the group's subgroups.
        if (group.hasItems()) {
            // Uri.encode keeps an Id with slashes or other reserved characters inside one route
            // segment.
            onNavigate("GroupItems/" + Uri.encode(group.Id))
        } else {
            // Current group, parent chain and child list are replaced in one copy, so the screen
            // never shows a mix of old and new values.
            state.value = state.value.copy(
                current = group,
                parents = getParents(contextDrariLix, group),
                items = (contextDrariLix.dbModel as DbModel).getGroups(group.Id),
            )
        }
    }
}
