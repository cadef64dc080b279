package ru.drarilix.common

/**
 * The handler an activity installs as the default for uncaught exceptions: it logs the exception
 * and hands it on to the handler that was the default before (LoggingUncaughtExceptionHandler).
 */
open class DrariLixThread : Thread.UncaughtExceptionHandler by LoggingUncaughtExceptionHandler() {
    class UncaughtExceptionHandler : DrariLixThread()
}

/** The same handler under the name the settings screens use. */
class DrariLixThreadExceptionHandler : DrariLixThread()
