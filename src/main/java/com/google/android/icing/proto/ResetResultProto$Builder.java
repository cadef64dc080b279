/*
 * Builder for ResetResultProto; its dynamicMethod case 4 creates one, and newBuilder casts
 * createBuilder's result to it.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class ResetResultProto$Builder extends GeneratedMessageLite$Builder {
    public ResetResultProto$Builder(GeneratedMessageLite instance) {
        super(instance);
    }
}
