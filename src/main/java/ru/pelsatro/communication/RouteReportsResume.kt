package ru.pelsatro.communication

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RouteReportsResume(private val continuation: Continuation<Unit>, private val code: Int) : Runnable {

    /**
     * The cast is unchecked because generics are erased, so a code that does not match the
     * awaiting type fails only when the resumed value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // code 1 resumes a continuation that waits for a Result value
        if(code == 1) (continuation as Continuation<Result<Unit>>).resume(Result.success(Unit))
        else continuation.resume(Unit)
    }
}
