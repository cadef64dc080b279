package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class GetAllNamespacesResultProto extends GeneratedMessageLite {
    private static final GetAllNamespacesResultProto DEFAULT_INSTANCE;
    public static final int NAMESPACES_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    public static final int STATUS_FIELD_NUMBER = 1;
    private int bitField0_;
    private Internal$ProtobufList namespaces_ = ProtobufArrayList.EMPTY_LIST;
    private StatusProto status_;

    static {
        GetAllNamespacesResultProto instance = new GetAllNamespacesResultProto();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageLite.registerDefaultInstance(GetAllNamespacesResultProto.class, instance);
    }

    public static void _access$100(GetAllNamespacesResultProto proto, StatusProto status) {
        proto.getClass();
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static GetAllNamespacesResultProto$Builder newBuilder() {
        return (GetAllNamespacesResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GetAllNamespacesResultProto parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) {
        return (GetAllNamespacesResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u1009\u0000\u0002\u001a", new Object[]{"bitField0_", "status_", "namespaces_"});
            case 3:
                return new GetAllNamespacesResultProto();
            case 4:
                return new GetAllNamespacesResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (GetAllNamespacesResultProto.class) {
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

    public final void getNamespacesCount() {
        this.namespaces_.size();
    }

    public final Internal$ProtobufList getNamespacesList() {
        return this.namespaces_;
    }

    public final StatusProto getStatus() {
        StatusProto status = this.status_;
        StatusProto result = status;
        if (status == null) {
            result = StatusProto.getDefaultInstance();
        }

        return result;
    }
}
