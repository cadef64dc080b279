/*
 * Builder for ScoringSpecProto; ScoringSpecProto.newBuilder gets one through dynamicMethod, which
 * hands the shared default instance to this constructor.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class ScoringSpecProto$Builder extends GeneratedMessageLite$Builder {
    public ScoringSpecProto$Builder(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
