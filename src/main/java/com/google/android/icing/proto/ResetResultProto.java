package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class ResetResultProto extends GeneratedMessageLite {
    private static final ResetResultProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int STATUS_FIELD_NUMBER = 1;
    private int bitField0_;
    private StatusProto status_;

    static {
        ResetResultProto resetResultProto = new ResetResultProto();
        DEFAULT_INSTANCE = resetResultProto;
        GeneratedMessageLite.registerDefaultInstance(ResetResultProto.class, resetResultProto);
    }

    public static void _access$100(ResetResultProto proto, StatusProto status) {
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static ResetResultProto$Builder newBuilder() {
        return (ResetResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"bitField0_", "status_"};
                String str = "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1009\u0000";
                return new RawMessageInfo(DEFAULT_INSTANCE, str, objects);
            case 3:
                return new ResetResultProto();
            case 4:
                return new ResetResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ResetResultProto.class) {
                        parser = PARSER;
                        if (parser == null) {
                            GeneratedMessageLite$DefaultInstanceBasedParser generatedMessageLite$DefaultInstanceBasedParser = new GeneratedMessageLite$DefaultInstanceBasedParser();
                            parser = generatedMessageLite$DefaultInstanceBasedParser;
                            PARSER = generatedMessageLite$DefaultInstanceBasedParser;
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

    public static ResetResultProto parseFrom(byte[] data, ExtensionRegistryLite registry) {
        return (ResetResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
    }
}
