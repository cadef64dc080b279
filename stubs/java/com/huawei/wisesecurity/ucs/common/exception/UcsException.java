// Stand-in for the Huawei security SDK's UcsException (no registry serves the SDK): an exception
// with a numeric error code, as the app's JWS and base64 helpers throw and catch it.
package com.huawei.wisesecurity.ucs.common.exception;

public class UcsException extends Exception {
    private final long errorCode;

    public UcsException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
