package ru.drarilix.common

/**
 * The handler an activity installs as the default for uncaught exceptions: it logs the exception
 * and hands it on to the handler that was the default before (DrariLixThread1).
 */
open class DrariLixThread : Thread.UncaughtExceptionHandler by DrariLixThread1() {
    class UncaughtExceptionHandler : DrariLixThread()
}

/** The same handler under the name the settings screens use. */
class DrariLixThreadExceptionHandler : DrariLixThread()
