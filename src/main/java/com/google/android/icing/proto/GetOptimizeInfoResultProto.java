package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class GetOptimizeInfoResultProto extends GeneratedMessageLite {
    public static final int ESTIMATED_OPTIMIZABLE_BYTES_FIELD_NUMBER = 3;
    private static final GetOptimizeInfoResultProto DEFAULT_INSTANCE;
    public static final int OPTIMIZABLE_DOCS_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    public static final int STATUS_FIELD_NUMBER = 1;
    public static final int TIME_SINCE_LAST_OPTIMIZE_MS_FIELD_NUMBER = 4;
    private int bitField0_;
    private long estimatedOptimizableBytes_;
    private long optimizableDocs_;
    private StatusProto status_;
    private long timeSinceLastOptimizeMs_;

    static {
        GetOptimizeInfoResultProto instance = new GetOptimizeInfoResultProto();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageLite.registerDefaultInstance(GetOptimizeInfoResultProto.class, instance);
    }

    public static void _access$100(GetOptimizeInfoResultProto proto, StatusProto status) {
        proto.getClass();
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static GetOptimizeInfoResultProto$Builder newBuilder() {
        return (GetOptimizeInfoResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GetOptimizeInfoResultProto parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) {
        return (GetOptimizeInfoResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u1009\u0000\u0002\u1002\u0001\u0003\u1002\u0002\u0004\u1002\u0003", new Object[]{"bitField0_", "status_", "optimizableDocs_", "estimatedOptimizableBytes_", "timeSinceLastOptimizeMs_"});
            case 3:
                return new GetOptimizeInfoResultProto();
            case 4:
                return new GetOptimizeInfoResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (GetOptimizeInfoResultProto.class) {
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

    public final long getEstimatedOptimizableBytes() {
        return this.estimatedOptimizableBytes_;
    }

    public final long getOptimizableDocs() {
        return this.optimizableDocs_;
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
