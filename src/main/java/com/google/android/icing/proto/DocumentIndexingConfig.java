package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class DocumentIndexingConfig extends GeneratedMessageLite {
    private static final DocumentIndexingConfig DEFAULT_INSTANCE;
    public static final int INDEX_NESTED_PROPERTIES_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private int bitField0_;
    private boolean indexNestedProperties_;

    // Marks the field as present and sets its value.
    public static void _access$100(DocumentIndexingConfig config, boolean indexNestedProperties_) {
        config.bitField0_ |= 1;
        config.indexNestedProperties_ = indexNestedProperties_;
    }

    public static DocumentIndexingConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DocumentIndexingConfig$Builder newBuilder() {
        return (DocumentIndexingConfig$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int i) {
        Object newMessageInfo;
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"bitField0_", "indexNestedProperties_"};
                newMessageInfo = new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1007\u0000", objArr);
                break;
            case 3:
                return new DocumentIndexingConfig();
            case 4:
                return new DocumentIndexingConfig$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DocumentIndexingConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite$DefaultInstanceBasedParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return newMessageInfo;
    }

    public final boolean getIndexNestedProperties() {
        return this.indexNestedProperties_;
    }

    static {
        DocumentIndexingConfig documentIndexingConfig = new DocumentIndexingConfig();
        DEFAULT_INSTANCE = documentIndexingConfig;
        GeneratedMessageLite.registerDefaultInstance(DocumentIndexingConfig.class, documentIndexingConfig);
    }
}
