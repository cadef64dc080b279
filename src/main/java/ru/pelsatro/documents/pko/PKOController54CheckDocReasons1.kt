// ContinuationImpl is internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.pelsatro.documents.pko

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import ru.belrorex.documents.PKOController

/**
 * Continuation for a suspended checkDocReasons call, with fields for a controller and two
 * PKOState54 values alongside the result and label.
 */
class PKOController54CheckDocReasons1(
    val owner: PKOController,
    continuation: Continuation<Any?>?
    ) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    var activity: PKOController? = null
    var state: PKOState54? = null
    var newState: PKOState54? = null

    override fun invokeSuspend(`$result`: Any?): Any? {
        this.result = `$result`
        this.label = label or Integer.MIN_VALUE
        // Re-enters checkDocReasons with null leading arguments and this object, so the call
        // resumes from its stored label.
        return owner.checkDocReasons(null, null, this)
    }

}
