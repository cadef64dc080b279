package ru.drarilix.catalog.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import kotlinx.coroutines.CoroutineScope

// Restarts either Content (classId 0) or ButtonRepeatCode (any other classId)
internal class PhoneUiContentLambda(
    private val scope: CoroutineScope,
    private val state: MutableState<PhoneUi.State>,
    private val changed: Int,
    private val classId: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming flags are ignored; only the changed value captured at construction is
     * forwarded, with bit 0x1 set.
     */
    override fun invoke(composer: Composer, flags: Int) {
        when (classId) {
            0 -> Content(scope, state, composer, updateChangedFlags(changed or 0x1))
            else -> ButtonRepeatCode(scope, state, composer, updateChangedFlags(changed or 0x1))
        }
    }
}
