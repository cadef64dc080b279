package ru.drarilix.catalog.app

import kotlinx.coroutines.delay

/**
 * Возврат на предыдущий экран через секунду
 */
suspend fun navigateBackAfterDelay(router: Router) {
    // delay suspends without blocking, and cancelling the caller's scope means navigateBack never
    // runs.
    delay(1000)
    router.navigateBack()
}
