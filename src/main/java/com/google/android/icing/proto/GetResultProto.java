package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class GetResultProto extends GeneratedMessageLite {
    public static final int DOCUMENT_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 1;
    private static final GetResultProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;
    private DocumentProto document_;
    private StatusProto status_;

    static {
        GetResultProto defaultInstance = new GetResultProto();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(GetResultProto.class, defaultInstance);
    }

    public static void _access$100(GetResultProto proto, StatusProto status) {
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static GetResultProto$Builder newBuilder() {
        return (GetResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GetResultProto parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) {
        return (GetResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        Parser parser;
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"bitField0_", "status_", "document_"};
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001ဉ\u0000\u0002ဉ\u0001", objects);
            case 3:
                return new GetResultProto();
            case 4:
                return new GetResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (GetResultProto.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite$DefaultInstanceBasedParser();
                        PARSER = parser;
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final DocumentProto getDocument() {
        DocumentProto documentProto = this.document_;
        if (documentProto != null) {
            return documentProto;
        }
        return DocumentProto.getDefaultInstance();
    }

    public final StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        if (statusProto != null) {
            return statusProto;
        }
        return StatusProto.getDefaultInstance();
    }
}
