/*
 * Loops until the calling coroutine is cancelled, which can happen at the delay call.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Counts the repeat-code timer down once per second
internal suspend fun phoneUiRepeatCodeTimer(state: MutableState<PhoneUi.State>) {
    while (true) {
        // Stops at zero: from 3 it goes 2, 1, 0, then idles and checks again each second.
        if (state.value.secondsToRepeatCode > 0) {
            state.value = state.value.copy(
                secondsToRepeatCode = state.value.secondsToRepeatCode - 1,
            )
        }
        delay(1000)
    }
}
