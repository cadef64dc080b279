package ru.drarilix.catalog.app.catalog

import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Обработчик результата поиска [SearchResult] с логикой переходов в карточку или группу.
 *
 * @param contextDrariLix контекст базы данных.
 * @param state состояние списка (строка поиска).
 * @param onNavigate переход по маршруту навигации.
 */
class CatalogSearchResultAction(
    private val contextDrariLix: DrariLixContext,
    private val state: MutableState<GroupItems.State>,
    private val onNavigate: (String) -> Unit,
) : (SearchResult) -> Unit {

    /**
     * Для найденного товара открывает его карточку, для группы — список её товаров или каталог
     * её подгрупп. Если элемент не выбран, сохраняет строку поиска в `state`.
     *
     * @param result результат поиска.
     */
    override fun invoke(result: SearchResult) {
        val searchItem = result.searchItem
        // A null searchItem means nothing was chosen; then only the query text is stored, with a
        // null string turned into "".
        if (searchItem != null) {
            // The when has no else branch, so a selected item that is neither Good nor GoodGroup
            // does nothing.
            when (searchItem) {
                is Good -> {
                    onNavigate("GoodCard/" + Uri.encode(searchItem.Id))
                }
                is GoodGroup -> {
                    // hasItems is checked on the group returned by load for this Id.
                    if (GoodGroup.load(searchItem.Id, contextDrariLix).hasItems()) {
                        onNavigate("GroupItems/" + Uri.encode(searchItem.Id))
                    } else {
                        // A group without goods opens the catalog at that group so its subgroups
                        // are listed.
                        onNavigate("Catalog/" + Uri.encode(searchItem.Id))
                    }
                }
            }
        } else state.value = state.value.copy(searchString = result.searchString ?: "")
    }
}
