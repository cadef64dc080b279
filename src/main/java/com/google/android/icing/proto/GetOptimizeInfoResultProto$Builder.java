/*
 * Builder for GetOptimizeInfoResultProto that adds no accessors of its own; the message's
 * dynamicMethod case 4 creates it from the default instance.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class GetOptimizeInfoResultProto$Builder extends GeneratedMessageLite$Builder {
    public GetOptimizeInfoResultProto$Builder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
