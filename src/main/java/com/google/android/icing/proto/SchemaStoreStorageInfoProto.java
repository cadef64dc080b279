package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SchemaStoreStorageInfoProto extends GeneratedMessageLite {
    private static final SchemaStoreStorageInfoProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;

    public static final int NUM_SCHEMA_TYPES_SECTIONS_EXHAUSTED_FIELD_NUMBER = 4;

    public static final int NUM_SCHEMA_TYPES_FIELD_NUMBER = 2;

    public static final int NUM_TOTAL_SECTIONS_FIELD_NUMBER = 3;

    public static final int SCHEMA_STORE_SIZE_FIELD_NUMBER = 1;
    private int numSchemaTypesSectionsExhausted_;
    private int numSchemaTypes_;
    private int numTotalSections_;
    private long schemaStoreSize_;

    static {
        SchemaStoreStorageInfoProto schemaStoreStorageInfoProto = new SchemaStoreStorageInfoProto();
        DEFAULT_INSTANCE = schemaStoreStorageInfoProto;
        GeneratedMessageLite.registerDefaultInstance(SchemaStoreStorageInfoProto.class, schemaStoreStorageInfoProto);
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u1002\u0000\u0002\u1004\u0001\u0003\u1004\u0002\u0004\u1004\u0003", new Object[]{"bitField0_", "schemaStoreSize_", "numSchemaTypes_", "numTotalSections_", "numSchemaTypesSectionsExhausted_"});
            case 3:
                return new SchemaStoreStorageInfoProto();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SchemaStoreStorageInfoProto.class) {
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
    }
}
