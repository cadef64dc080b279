/*
 * Builder for SchemaTypeConfigProto whose getters read the message held in the inherited instance
 * field rather than keeping copies of their own.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

import java.util.Collections;
import java.util.List;

public final class SchemaTypeConfigProto$Builder extends GeneratedMessageLite$Builder {
    /**
     * Wraps the message's list in a read-only view, so callers cannot add or remove properties
     * through what the builder returns.
     */
    public final List getPropertiesList() {
        return Collections.unmodifiableList(((SchemaTypeConfigProto) instance).getPropertiesList());
    }

    /**
     * Returns the empty string when the schema type has not been set, since that is the field's
     * starting value.
     */
    public final String getSchemaType() {
        return ((SchemaTypeConfigProto) instance).getSchemaType();
    }

    public SchemaTypeConfigProto$Builder(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
