package ru.drarilix.catalog.app.catalog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Клик с задержкой через корутину.
 *
 * @param scope область корутин.
 * @param onGotoGroup обратный вызов.
 * @param all группы списка.
 * @param idx индекс.
 */
class CatalogGroupClickLaunch(
    private val scope: CoroutineScope,
    private val onGotoGroup: (GoodGroup) -> Unit,
    private val all: Array<GoodGroup>,
    private val idx: Int,
): () -> Unit {
    /**
     * Запускает в [scope] отложенный переход к группе.
     */
        override fun invoke() {
            // launch returns at once, so the click handler never blocks; the delayed navigation
            // dies with scope if scope is cancelled first.
            scope.launch {
                navigateToGroupAfterDelay(onGotoGroup, all, idx)
            }
        }
}
