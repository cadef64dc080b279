/*
 * Builder type that DocumentIndexingConfig.newBuilder returns by casting the result of
 * createBuilder on the default instance.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$Builder;

public final class DocumentIndexingConfig$Builder extends GeneratedMessageLite$Builder {
    /**
     * Gets DEFAULT_INSTANCE from the builder branch of DocumentIndexingConfig's dynamicMethod and
     * passes it to the superclass.
     */
    public DocumentIndexingConfig$Builder(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
