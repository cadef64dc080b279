package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractMessageLite;
import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

import java.util.ArrayList;

public final class GetResultSpecProto extends GeneratedMessageLite {
    private static final GetResultSpecProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int TYPE_PROPERTY_MASKS_FIELD_NUMBER = 1;
    private Internal$ProtobufList typePropertyMasks_ = ProtobufArrayList.EMPTY_LIST;

    static {
        GetResultSpecProto defaultInstance = new GetResultSpecProto();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(GetResultSpecProto.class, defaultInstance);
    }

    public static void _access$200(GetResultSpecProto proto, TypePropertyMask mask) {
        Internal$ProtobufList masks = proto.typePropertyMasks_;
        // Copy the list before the first write while it is still immutable.
        if (!((AbstractProtobufList) masks).isMutable) {
            proto.typePropertyMasks_ = GeneratedMessageLite.mutableCopy(masks);
        }
        proto.typePropertyMasks_.add(mask);
    }

    public static void _access$400(GetResultSpecProto proto, ArrayList values) {
        Internal$ProtobufList masks = proto.typePropertyMasks_;
        if (!((AbstractProtobufList) masks).isMutable) {
            proto.typePropertyMasks_ = GeneratedMessageLite.mutableCopy(masks);
        }
        AbstractMessageLite.addAll(values, proto.typePropertyMasks_);
    }

    public static GetResultSpecProto$Builder newBuilder() {
        return (GetResultSpecProto$Builder) DEFAULT_INSTANCE.createBuilder();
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
                Object[] objects = {"typePropertyMasks_", TypePropertyMask.class};
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
            case 3:
                return new GetResultSpecProto();
            case 4:
                return new GetResultSpecProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (GetResultSpecProto.class) {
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
}
