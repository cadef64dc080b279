package ru.drarilix.print.fr_driver.webkassa

import java.util.Currency
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.ComboBoxWidget

/**
 * The journal's shift combo changed (ClientActivityExternalSyntheticLambda8 case 2 runs this on the
 * main dispatcher): the control tape of the chosen shift is read and shown.
 */
class WKJournalShiftChange(
    private val combo: ComboBoxWidget,
    private val activity: WKJournalActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val shift = combo.get() as Shift
        try {
            activity.items = withContext(Dispatchers.IO) { activity.connection.loadControlTape(shift.ShiftNumber) }
            activity.list.adapter = ControlTapeAdapter(Locale("ru", "KZ"), Currency.getInstance("KZT"), activity.items)
        } catch (e: Exception) {
            Log.alertError(activity, e)
        }
    }
}
