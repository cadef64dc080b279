/*
 * Connection error for a rejected device id or internet key; its message comes from a fixed string
 * resource.
 */
package ru.drarilix.communication;

import android.content.Context;

import ru.drarilix.catalog.huawei.R;

public final class InternetKeyException extends CommunicationException {

    public InternetKeyException(Context context) {
        super(context, R.string.msgInvalidDeviceIdInternetKey);
    }
}
