/*
 * Re-requests an SMS code for the current phone. The state first switches to waiting, with the
 * entered code, error counter and countdown cleared. Controller.startConfirmPhone then either
 * starts a 120-second repeat countdown or shows the failure message and returns to phone entry.
 */
package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun repeatCodeRequest(
    context: Context,
    state: MutableState<PhoneUi.State>
) {
    state.value = state.value.copy(
        isSmsSent = true,
        codeSmsEntered = "",
        errorCode = null,
        counterError = 0,
        secondsToRepeatCode = 0,
        isWaiting = true
    )

    Controller.startConfirmPhone(
        context = context, phone = state.value.phone
    ).onSuccess {
        state.value = state.value.copy(
            errorPhone = null,
            isSmsSent = true,
            secondsToRepeatCode = 120,
            isWaiting = false
        )
    }.onFailure {
        state.value = state.value.copy(
            errorPhone = it.message ?: it.toString(), isSmsSent = false, isWaiting = false
        )
    }
}
