/*
 * Log severity levels, VERBOSE through FATAL, each with an explicit number from 0 to 5.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumLite;

public enum LogSeverity$Code implements Internal$EnumLite {
    VERBOSE(0),
    DBG(1),
    INFO(2),
    WARNING(3),
    ERROR(4),
    FATAL(5);

    public final int value;

    LogSeverity$Code(int value) {
        this.value = value;
    }

    /**
     * Returns the stored value rather than the ordinal, so reordering constants keeps numbers
     * unchanged.
     */
    @Override
    public int getNumber() {
        return value;
    }
}
