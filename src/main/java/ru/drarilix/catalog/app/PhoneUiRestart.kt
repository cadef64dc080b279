/*
 * Holds the arguments of PhoneUi and ButtonOk in objects, so each composable can be invoked again
 * later with exactly the same inputs.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the modifier, old phone, button slot and both callbacks that PhoneUi needs.
 */
internal class PhoneUiRestart(
    private val modifier: Modifier,
    private val phoneOld: String,
    private val buttons: @Composable () -> Unit,
    private val onNumberNotChanged: () -> Unit,
    private val onSuccess: (String) -> Unit,
    private val changed: Int
) {
    /** Calls PhoneUi again with the arguments captured at construction. */
    @Composable
    operator fun invoke() {
        PhoneUi(
            modifier, phoneOld, buttons, onNumberNotChanged, onSuccess
        )
    }
}

/**
 * Keeps the shared scope and state alongside the old phone and callbacks, so a repeated call reads
 * and writes the same MutableState as the first one.
 */
internal class ButtonOkRestart(
    private val phoneOld: String,
    private val scope: CoroutineScope,
    private val state: MutableState<PhoneUi.State>,
    private val onNumberNotChanged: () -> Unit,
    private val onSuccess: (String) -> Unit,
    private val changed: Int
) {
    @Composable
    operator fun invoke() {
        ButtonOk(
            phoneOld, scope, state, onNumberNotChanged, onSuccess
        )
    }
}
