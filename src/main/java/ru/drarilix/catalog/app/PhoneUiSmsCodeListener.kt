/*
 * Subscribes to the receiver's SMS code flow and suspends for as long as the collection lasts.
 */
package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.phoneUiSmsCodeListener(
    context: Context,
    state: MutableState<PhoneUi.State>,
    onSuccess: (String) -> Unit
) {
    // Passing this makes the delayed checks children of the caller's scope, so they are cancelled
    // along with it.
    SmsBroadcastReceiver.flowSmsCode.collect(
        PhoneUiSmsCodeCollector(
            state, this, context, onSuccess
        )
    )
}
