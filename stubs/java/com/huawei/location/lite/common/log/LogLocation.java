// Stand-in for the Huawei location SDK's log facade (no registry serves the SDK): the calls the
// app makes go to android.util.Log.
package com.huawei.location.lite.common.log;

import android.util.Log;

public final class LogLocation {
    private LogLocation() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
