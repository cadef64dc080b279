// Stand-in for the Huawei HMS framework's StringUtils (no registry serves the SDK): only the
// message anonymizer that the app's logging calls, which hides the digits of a message.
package com.huawei.hms.framework.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static String anonymizeMessage(String message) {
        return message == null ? "" : message.replaceAll("[0-9]", "*");
    }
}
