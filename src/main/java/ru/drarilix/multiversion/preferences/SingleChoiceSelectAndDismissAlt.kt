/*
 * Waits 300 milliseconds, then reports the index, then dismisses.
 */
package ru.drarilix.multiversion.preferences

import kotlinx.coroutines.delay

suspend fun singleChoiceSelectAndDismissAlt(onSelected: (Int) -> Unit, idx: Int, onDismiss: () -> Unit) {
    delay(300)
    onSelected(idx)
    onDismiss()
}
