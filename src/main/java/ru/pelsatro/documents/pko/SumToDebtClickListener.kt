
/*
 * When the dialog button is clicked, sets the state's sum to the debt and resumes the waiting
 * coroutine with changeSum's result.
 */
package ru.pelsatro.documents.pko

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.math.max
import ru.belrorex.documents.PKOController

class SumToDebtClickListener(
    val debt: Double,
    continuation: Continuation<Any?>,
    val owner: PKOController,
    val state: PKOState54
) : DialogInterface.OnClickListener {
    val continuation: Continuation<Any?> = continuation

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Clamps a negative debt to zero; for example, -5.0 gives 0.0.
        PKOController.changeSum(state, max(0.0, debt)).also {
            continuation.resumeWith(Result.success(it))
        }
    }
}
