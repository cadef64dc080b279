package ru.drarilix.catalog.app.catalog

import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Нажатие на элемент каталога: навигация в группу.
 *
 * @param onGotoGroup навигация в группу.
 * @param all массив групп.
 * @param idx индекс элемента.
 */
class CatalogItemClick(
    private val onGotoGroup: (GoodGroup) -> Unit,
    private val all: Array<GoodGroup>,
    private val idx: Int
) : () -> Unit {
    /**
     * Передаёт группу из [all] с индексом [idx] в [onGotoGroup].
     */
    override fun invoke() {
        // Navigates immediately, unlike the delayed parent click; idx must be a valid index into
        // all.
        onGotoGroup(all[idx])
    }
}
