/*
 * Resumes a suspended coroutine with a value fixed by the button id, ignoring the dialog and
 * button arguments. Id 0 gives null; ids 1, 3 and 6 give true; id 5 gives a MessageException as a
 * plain value rather than thrown; ids 2, 4 and any other id give false.
 */
package ru.pelsatro.documents

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda

import ru.drarilix.common.MessageException

/**
 * Обработчик кнопки диалога, id задаёт значение, с которым возобновляется continuation
 */
class DialogAnswerResumer(
    private val id: Int,
    private val continuation: Continuation<Any?>,
) : Lambda<Unit>(2), Function2<DialogInterface, Int, Unit> {
    override operator fun invoke(dlg: DialogInterface, v: Int) {
        when (id) {
            0 -> continuation.resume(null)
            1 -> continuation.resume(true)
            2 -> continuation.resume(false)
            3 -> continuation.resume(true)
            4 -> continuation.resume(false)
            5 -> continuation.resume(MessageException("Печать отменена"))
            6 -> continuation.resume(true)
            else -> continuation.resume(false)
        }
    }
}
