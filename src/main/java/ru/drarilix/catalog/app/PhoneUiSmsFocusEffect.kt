/*
 * Moves focus to the SMS code field once, and only if the SMS was already sent when this is
 * called.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

suspend fun phoneUiSmsFocusEffect(
    state: MutableState<PhoneUi.State>,
    codeSmsFocusRequester: FocusRequester
) {
    if (state.value.isSmsSent) {
        codeSmsFocusRequester.requestFocus()
    }
}
