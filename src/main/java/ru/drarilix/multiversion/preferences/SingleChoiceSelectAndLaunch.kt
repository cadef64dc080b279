/*
 * A click handler that writes idx into state at once. It then launches a coroutine in scope that
 * waits 300 ms before calling onSelected and then onDismiss.
 */
package ru.drarilix.multiversion.preferences

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SingleChoiceSelectAndLaunch(
    val idx: Int,
    private val scope: CoroutineScope,
    val state: MutableIntState,
    val onSelected: (Int) -> Unit,
    private val onDismiss: () -> Unit,
) :
    () -> Unit {
    override fun invoke() {
        // The state updates before the delay, so the new choice shows immediately.
        state.intValue = idx
        val selected = idx
        // launch returns at once, so invoke does not block. If scope is cancelled during the
        // delay, neither callback runs.
        scope.launch {
            delay(300)
            onSelected(selected)
            onDismiss()
        }
    }

}
