package ru.drarilix.catalog.app.catalog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Обработчик выбора в списке одиночного выбора: передаёт [idx] в [onGotoGroup] и вызывает [action].
 *
 * @param scope область корутин.
 * @param onGotoGroup обратный вызов выбора.
 * @param idx индекс выбранного варианта.
 * @param action обработчик.
 */
class CatalogSingleChoiceLaunch(
    private val scope: CoroutineScope,
    private val onGotoGroup: (Int) -> Unit,
    private val idx: Int,
    private val action: () -> Unit,
) : () -> Unit {
    /**
     * Запускает корутину для [action].
     */
        override fun invoke() {
            // Both calls run in one coroutine in scope, so onGotoGroup(idx) always finishes before
            // action starts.
            scope.launch {
                onGotoGroup(idx)
                action()
            }
        }
}
