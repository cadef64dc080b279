/*
 * Requests focus on the phone field only while no SMS code has been sent; otherwise it does
 * nothing.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

suspend fun focusPhoneIfNotSmsSent(state: MutableState<PhoneUi.State>, phoneFocusRequester: FocusRequester) {
    if (!state.value.isSmsSent) phoneFocusRequester.requestFocus()
}
