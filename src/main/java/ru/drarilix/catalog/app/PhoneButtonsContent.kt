/*
 * Composable that passes every argument unchanged to Buttons. The button area thus gets the
 * caller's coroutine scope, shared state holder, button content and callbacks for an unchanged
 * number and for success.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
fun PhoneButtonsContent(
    phoneOld: String,
    scope: CoroutineScope,
    state: MutableState<PhoneUi.State>,
    buttons: @Composable () -> Unit,
    onNumberNotChanged: () -> Unit,
    onSuccess: (String) -> Unit
) {
    Buttons(
        phoneOld = phoneOld,
        scope = scope,
        state = state,
        buttons = buttons,
        onNumberNotChanged = onNumberNotChanged,
        onSuccess = onSuccess
    )
}
