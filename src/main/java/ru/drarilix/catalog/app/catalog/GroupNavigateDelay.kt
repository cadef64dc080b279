package ru.drarilix.catalog.app.catalog

import kotlinx.coroutines.delay
import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Небольшая задержка перед [onGotoGroup].
 *
 * @param onGotoGroup обратный вызов выбора группы.
 * @param all группы списка.
 * @param idx индекс группы в [all].
 */
suspend fun navigateToGroupAfterDelay(
    onGotoGroup: (GoodGroup) -> Unit,
    all: Array<GoodGroup>,
    idx: Int,
) {
    // Pauses for 200 ms before the callback; delay is cancellable, so a cancelled scope skips the
    // navigation.
    delay(200L)
    // all[idx] is read after the pause, so idx must still be a valid index into all.
    onGotoGroup(all[idx])
}
