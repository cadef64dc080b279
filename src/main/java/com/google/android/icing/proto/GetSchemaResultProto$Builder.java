/*
 * Builder returned by GetSchemaResultProto.newBuilder, which casts createBuilder's result to this
 * type.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class GetSchemaResultProto$Builder extends GeneratedMessageLite$Builder {
    /**
     * dynamicMethod passes DEFAULT_INSTANCE here.
     */
    public GetSchemaResultProto$Builder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
