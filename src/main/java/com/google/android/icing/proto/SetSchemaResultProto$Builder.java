/*
 * Builder for SetSchemaResultProto with no setters of its own; it starts from the passed default
 * instance.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class SetSchemaResultProto$Builder extends GeneratedMessageLite$Builder {
    public SetSchemaResultProto$Builder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
