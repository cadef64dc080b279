package ru.drarilix.catalog.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

internal class PhoneUiComposeLambda(
    private val modifier: Modifier,
    private val phoneOld: String,
    private val buttons: @Composable () -> Unit,
    private val onNumberNotChanged: () -> Unit,
    private val onSuccess: (String) -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Calls PhoneUi again with the arguments captured at construction; the incoming flags are
     * ignored and bit 0x1 is set in the forwarded changed value.
     */
    override fun invoke(composer: Composer, flags: Int) {
        PhoneUi(
            modifier, phoneOld, buttons, onNumberNotChanged, onSuccess, composer, updateChangedFlags(changed or 0x1)
        )
    }
}

internal class PhoneUiButtonOkLambda(
    private val phoneOld: String,
    private val scope: CoroutineScope,
    private val state: MutableState<PhoneUi.State>,
    private val onNumberNotChanged: () -> Unit,
    private val onSuccess: (String) -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    /**
     * ButtonOk reuses the same captured scope and state on every call, so its updates reach the
     * shared state.
     */
    override fun invoke(composer: Composer, flags: Int) {
        ButtonOk(
            phoneOld, scope, state, onNumberNotChanged, onSuccess, composer, updateChangedFlags(changed or 0x1)
        )
    }
}
