package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class DocumentProto$InternalFields extends GeneratedMessageLite {
    private static final DocumentProto$InternalFields DEFAULT_INSTANCE;
    public static final int LENGTH_IN_TOKENS_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private int bitField0_;
    private int lengthInTokens_;

    static {
        DocumentProto$InternalFields instance = new DocumentProto$InternalFields();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageLite.registerDefaultInstance(DocumentProto$InternalFields.class, instance);
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1004\u0000", new Object[]{"bitField0_", "lengthInTokens_"});
            case 3:
                return new DocumentProto$InternalFields();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DocumentProto$InternalFields.class) {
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
