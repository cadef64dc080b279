/*
 * Builder for ResultSpecProto$ResultGrouping; the grouping's dynamicMethod case 4 creates one from
 * DEFAULT_INSTANCE, and newBuilder casts to it.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class ResultSpecProto$ResultGrouping$Builder extends GeneratedMessageLite$Builder {
    public ResultSpecProto$ResultGrouping$Builder(GeneratedMessageLite instance) {
        super(instance);
    }
}
