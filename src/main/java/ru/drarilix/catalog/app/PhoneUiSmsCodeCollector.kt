/*
 * Receives SMS codes from a flow, stores each non-empty one in the shared state and schedules a
 * check of it.
 */
package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class PhoneUiSmsCodeCollector(
    private val state: MutableState<PhoneUi.State>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onSuccess: (String) -> Unit
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Empty values are dropped and leave the entered code unchanged.
        if (value.isNotEmpty()) {
            state.value = state.value.copy(
                codeSmsEntered = value
            )
            // Check the received code after a short pause
            scope.launch {
                // The launch returns at once, so emit does not hold up the flow, and every emitted
                // code starts its own delayed check.
                delay(2000)
                // Here this is the launched coroutine's scope, not the collector's field.
                checkSmsCode(context, this, state,
                    onSuccess = onSuccess
                )
            }
        }
    }
}
