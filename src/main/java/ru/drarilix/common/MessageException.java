/*
 * A checked exception whose constructors log as a side effect. They write an entry through the
 * app's Log.logError, put the message in the platform log under one tag, and print a stack trace,
 * either of where the exception was built or of its cause.
 */
package ru.drarilix.common;

import android.content.Context;

import androidx.annotation.NonNull;

public final class MessageException extends Exception {

    private static final String TAG = "MessageException";

    public MessageException(String message) {
        super(message);
        Log.logError(this);
        // Replaces null with an empty string, so the platform logger always gets a non-null
        // message.
        if (message == null) message = "";
        android.util.Log.e(TAG, message);
        printStackTrace$1();
    }

    /**
     * Logs the stack of a new AssertionError, one tab-indented line per frame. That stack starts
     * at this method and includes the constructor that called it.
     */
    public static void printStackTrace$1() {
        AssertionError error = new AssertionError();
        StackTraceElement[] stackTraceElements = error.getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            StringBuilder message = new StringBuilder("\t");
            message.append(stackTraceElements[i].toString());
            android.util.Log.e(TAG, message.toString());
        }
    }

    public MessageException(String message, Exception ex) {
        super(message, ex);
        Log.logError(this);
        if (message == null) message = "";
        android.util.Log.e(TAG, message);
        ex.printStackTrace();
    }

    public MessageException(@NonNull Context context, int messageId) {
        super(context.getString(messageId));
        Log.logError(this);
        String message = context.getString(messageId);
        if (message == null) message = "";
        android.util.Log.e(TAG, message);
        printStackTrace$1();
    }

    /**
     * The logged text is the class name, a colon and the message when there is one; for example,
     * java.io.IOException:x. This constructor logs ex itself, not the new exception.
     */
    public MessageException(@NonNull Exception ex) {
        super(ex.getMessage());
        String message = ex.getClass().getName() + ":";
        if (ex.getMessage() != null)
            message += ex.getMessage();
        Log.logError(ex);
        android.util.Log.e(TAG, message);
        printStackTrace$1();
    }

}
