/*
 * Wraps the Content and ButtonRepeatCode composables in one invokable object that keeps the scope
 * and shared state to pass back on each call.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Restarts either Content (classId 0) or ButtonRepeatCode (any other classId)
internal class PhoneUiContentRestart(
    private val scope: CoroutineScope,
    private val state: MutableState<PhoneUi.State>,
    private val changed: Int,
    private val classId: Int
) {
    @Composable
    operator fun invoke() {
        // Both branches receive the same scope and state.
        when (classId) {
            0 -> Content(scope, state)
            else -> ButtonRepeatCode(scope, state)
        }
    }
}
