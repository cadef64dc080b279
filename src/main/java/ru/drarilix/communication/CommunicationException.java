/*
 * Checked exception for connection failures. Each construction also logs the error through Assert,
 * logs the message under the tag MessageException, and dumps the current call stack.
 */
package ru.drarilix.communication;

import android.content.Context;
import android.util.Log;

public class CommunicationException extends Exception {

    public CommunicationException(String message) {

        super(message);
        // A null message is replaced only for logging; getMessage still returns null.
        if(message == null) message = "";
        Assert.logError(this);
        Log.e("MessageException", message);
        CommunicationException.logStackTrace();
    }

    /**
     * A fresh AssertionError captures the current stack, including this method's own frame, and
     * each frame is logged on its own line.
     */
    public static void logStackTrace() {

        AssertionError e = new AssertionError();
        StackTraceElement [] list = e.getStackTrace();
        for (int j = 0; j < list.length; j++) {
            Log.e("MessageException", "\t" + list[j].toString());
        }
    }

    /**
     * Looks up the message from a string resource; the lookup is done twice, once for super and
     * once for the log.
     */
    public CommunicationException(Context context, int resId) {

        super(context.getString(resId));
        String message = context.getString(resId);
        if(message == null) message = "";
        Assert.logError(this);
        Log.e("MessageException", message);
        CommunicationException.logStackTrace();
    }
}
