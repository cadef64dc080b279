/*
 * Builder for SearchResultProto; setting the status builds the given status builder and stores the
 * result in the message being built, marking the status as present.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class SearchResultProto$Builder extends GeneratedMessageLite$Builder {
    public SearchResultProto$Builder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setStatus$11(StatusProto$Builder statusProto$Builder) {
        // Copies the message first, so results already built from this builder stay unchanged.
        copyOnWrite();
        SearchResultProto._access$1600((SearchResultProto) this.instance, (StatusProto) statusProto$Builder.build());
    }
}
