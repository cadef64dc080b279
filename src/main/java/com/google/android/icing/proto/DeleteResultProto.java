package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class DeleteResultProto extends GeneratedMessageLite {
    public static final int DELETE_STATS_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 1;
    private static final DeleteResultProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;
    private DeleteStatsProto deleteStats_;
    private StatusProto status_;

    // Sets the status field and marks it as present.
    public static void _access$100(DeleteResultProto proto, StatusProto status_) {
        proto.getClass();
        proto.status_ = status_;
        proto.bitField0_ |= 1;
    }

    public static DeleteResultProto parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) {
        return (DeleteResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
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
                Object[] objArr = {"bitField0_", "status_", "deleteStats_"};
                newMessageInfo = new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1009\u0000\u0002\u1009\u0001", objArr);
                break;
            case 3:
                return new DeleteResultProto();
            case 4:
                return new DeleteResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DeleteResultProto.class) {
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

    public static DeleteResultProto$Builder newBuilder() {
        return (DeleteResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public final StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
    }

    static {
        DeleteResultProto deleteResultProto = new DeleteResultProto();
        DEFAULT_INSTANCE = deleteResultProto;
        GeneratedMessageLite.registerDefaultInstance(DeleteResultProto.class, deleteResultProto);
    }
}
