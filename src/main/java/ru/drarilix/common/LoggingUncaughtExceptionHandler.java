package ru.drarilix.common;

import com.huawei.hms.push.LoggingThread;

import ru.drarilix.multiversion.gps.GPSReceiver;

/**
 * mode selects the behaviour. 0 logs and forwards to the handler held in target. 1 logs
 * and forwards to the wrapped handler. Any other value stops the GPS receiver if the failing
 * thread is its receiver.
 */
public final class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final int mode;
    public final Object target;

    public LoggingUncaughtExceptionHandler(int n, Object object) {
        this.mode = n;
        this.target = object;
    }

    // Wraps the current default uncaught exception handler
    public LoggingUncaughtExceptionHandler() {
        this.mode = 1;
        // The default handler is captured once, here, so installing this object as the default
        // afterwards does not make it call itself.
        this.target = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        switch (this.mode) {
            case 0: {
                Log.logError(throwable);
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = ((LoggingThread) this.target).previousHandler;
                if (uncaughtExceptionHandler != null) {
                    uncaughtExceptionHandler.uncaughtException(thread, throwable);
                    return;
                }
                return;
            }
            case 1: {
                StackTraceElement[] stackTraceElementArray = throwable.getStackTrace();
                String string = throwable.getMessage();
                if (string == null || string.isEmpty()) {
                    // toString supplies at least the class name when the message is null or empty.
                    string = throwable.toString();
                }
                Log.logError(string, stackTraceElementArray);
                Log.trace(throwable);
                ((Thread.UncaughtExceptionHandler) this.target).uncaughtException(thread, throwable);
                return;
            }
        }
        if (thread.equals(((GPSReceiver) this.target).receiver)) {
            ((GPSReceiver) this.target).stopReceiver();
        }
    }
}
