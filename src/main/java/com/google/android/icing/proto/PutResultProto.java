package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class PutResultProto extends GeneratedMessageLite {
    private static volatile Parser PARSER = null;
    public static final int PUT_DOCUMENT_STATS_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 1;
    private int bitField0_;
    private PutDocumentStatsProto putDocumentStats_;
    private StatusProto status_;
    private static final PutResultProto DEFAULT_INSTANCE = new PutResultProto();

    static {
        GeneratedMessageLite.registerDefaultInstance(PutResultProto.class, DEFAULT_INSTANCE);
    }

    public static void _access$100(PutResultProto proto, StatusProto status) {
        proto.getClass();
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static PutResultProto$Builder newBuilder() {
        return (PutResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static PutResultProto parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) {
        return (PutResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"bitField0_", "status_", "putDocumentStats_"};
                PutResultProto putResultProto = DEFAULT_INSTANCE;
                return new RawMessageInfo(putResultProto, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1009\u0000\u0002\u1009\u0001", objArr);
            case 3:
                return new PutResultProto();
            case 4:
                return new PutResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (PutResultProto.class) {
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

    public final StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
    }
}
