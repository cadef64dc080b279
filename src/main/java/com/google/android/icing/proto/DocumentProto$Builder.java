/*
 * Read-only builder view of a DocumentProto. Each getter casts the message held in the builder's
 * instance field to DocumentProto and returns that message's value, so reads reflect the builder's
 * current state. DocumentProto.newBuilder reaches this class through createBuilder, whose
 * dynamicMethod case 4 constructs it.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class DocumentProto$Builder extends GeneratedMessageLite$Builder implements DocumentProtoOrBuilder {
    /**
     * Receives DocumentProto's DEFAULT_INSTANCE when created through DocumentProto.dynamicMethod.
     */
    public DocumentProto$Builder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    @Override
    public final long getCreationTimestampMs() {
        return ((DocumentProto) this.instance).getCreationTimestampMs();
    }

    @Override
    public final String getNamespace() {
        return ((DocumentProto) this.instance).getNamespace();
    }

    @Override
    public final PropertyProto getProperties(int index) {
        // The index must lie in 0 to getPropertiesCount() minus 1, since it goes straight to the
        // message's properties list.
        return ((DocumentProto) this.instance).getProperties(index);
    }

    @Override
    public final int getPropertiesCount() {
        return ((DocumentProto) this.instance).getPropertiesCount();
    }

    @Override
    public final String getSchema() {
        return ((DocumentProto) this.instance).getSchema();
    }

    @Override
    public final int getScore() {
        return ((DocumentProto) this.instance).getScore();
    }

    @Override
    public final long getTtlMs() {
        return ((DocumentProto) this.instance).getTtlMs();
    }

    @Override
    public final String getUri() {
        return ((DocumentProto) this.instance).getUri();
    }
}
