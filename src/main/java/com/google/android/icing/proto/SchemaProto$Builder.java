/*
 * Builder for SchemaProto; SchemaProto.newBuilder gets one through dynamicMethod, which passes the
 * shared default instance to this constructor.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class SchemaProto$Builder extends GeneratedMessageLite$Builder {
    public SchemaProto$Builder(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
