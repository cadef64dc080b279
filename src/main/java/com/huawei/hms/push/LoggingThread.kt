package com.huawei.hms.push

import ru.drarilix.common.LoggingUncaughtExceptionHandler

/**
 * App code under a library-shaped name: the app's worker thread (exchange threads, the scanner
 * thread, the table line reader). An exception that escapes it is logged and handed on to the
 * handler that was the default when the thread was made, kept in [previousHandler] (LoggingUncaughtExceptionHandler, mode 0).
 */
open class LoggingThread : Thread {
    @JvmField
    var previousHandler: Thread.UncaughtExceptionHandler? = null

    /** A thread that runs its own run(); the number is the kind the callers pass (always 1). */
    constructor(@Suppress("UNUSED_PARAMETER") kind: Int) : super() {
        handOnUncaught()
    }

    /** A thread that runs [target]. */
    constructor(target: Runnable) : super(target) {
        handOnUncaught()
    }

    private fun handOnUncaught() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        uncaughtExceptionHandler = LoggingUncaughtExceptionHandler(0, this)
    }
}
