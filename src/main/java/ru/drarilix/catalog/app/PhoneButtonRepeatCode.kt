package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun repeatCodeRequest(
    context: Context,
    state: MutableState<PhoneUi.State>
) {
    // Attempts and code are reset. isTimerRunning stays true while the request runs and is cleared
    // on either outcome.
    state.value = state.value.copy(
        isSmsSent = true,
        code = "",
        hint = null,
        attempts = 0,
        timer = 0,
        isTimerRunning = true
    )

    Controller.startConfirmPhone(
        context = context, phone = state.value.phone
    ).onSuccess {
        state.value = state.value.copy(
            error = null,
            isSmsSent = true,
            timer = 120,
            isTimerRunning = false
        )
    }.onFailure {
        // Falls back to toString when the exception has no message.
        state.value = state.value.copy(
            error = it.message ?: it.toString(), isSmsSent = false, isTimerRunning = false
        )
    }
}
