/*
 * Builder type that DeleteResultProto.newBuilder returns by casting the result of createBuilder on
 * the default instance.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class DeleteResultProto$Builder extends GeneratedMessageLite$Builder {
    /**
     * Gets DEFAULT_INSTANCE from the builder branch of DeleteResultProto's dynamicMethod and
     * passes it on unchanged.
     */
    public DeleteResultProto$Builder(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
