/*
 * Builder for ResultSpecProto$SnippetSpecProto; that message's dynamicMethod case 4 creates one
 * from DEFAULT_INSTANCE, and newBuilder returns it.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class ResultSpecProto$SnippetSpecProto$Builder extends GeneratedMessageLite$Builder {
    public ResultSpecProto$SnippetSpecProto$Builder(GeneratedMessageLite instance) {
        super(instance);
    }
}
