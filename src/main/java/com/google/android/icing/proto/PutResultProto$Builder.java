/*
 * Builder for PutResultProto messages; PutResultProto creates it around its default instance, and
 * all of its building behavior comes from the library base class.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class PutResultProto$Builder extends GeneratedMessageLite$Builder {
    public PutResultProto$Builder(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
