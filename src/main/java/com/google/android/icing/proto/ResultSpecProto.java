package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class ResultSpecProto extends GeneratedMessageLite {
    public static final int DEBUG_INFO_FIELD_NUMBER = 2;
    private static final ResultSpecProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int NUM_PER_PAGE_FIELD_NUMBER = 1;
    public static final int NUM_TOTAL_BYTES_PER_PAGE_THRESHOLD_FIELD_NUMBER = 6;
    public static final int RESULT_GROUPINGS_FIELD_NUMBER = 5;
    public static final int SNIPPET_SPEC_FIELD_NUMBER = 3;
    public static final int TYPE_PROPERTY_MASKS_FIELD_NUMBER = 4;
    private int bitField0_;
    private boolean debugInfo_;
    private int numPerPage_ = 10;
    private int numTotalBytesPerPageThreshold_ = Integer.MAX_VALUE;
    private Internal$ProtobufList resultGroupings_ = ProtobufArrayList.EMPTY_LIST;
    private ResultSpecProto$SnippetSpecProto snippetSpec_;
    private Internal$ProtobufList typePropertyMasks_ = ProtobufArrayList.EMPTY_LIST;

    static {
        ResultSpecProto resultSpecProto = new ResultSpecProto();
        DEFAULT_INSTANCE = resultSpecProto;
        GeneratedMessageLite.registerDefaultInstance(ResultSpecProto.class, resultSpecProto);
    }

    public static void _access$1800(ResultSpecProto proto, int numPerPage) {
        proto.bitField0_ |= 1;
        proto.numPerPage_ = numPerPage;
    }

    public static void _access$2200(ResultSpecProto proto, ResultSpecProto$SnippetSpecProto snippetSpec) {
        proto.snippetSpec_ = snippetSpec;
        proto.bitField0_ |= 4;
    }

    public static void _access$2600(ResultSpecProto proto, TypePropertyMask mask) {
        Internal$ProtobufList list = proto.typePropertyMasks_;
        // Copy the list before adding if it is still immutable
        if (!((AbstractProtobufList) list).isMutable) {
            proto.typePropertyMasks_ = GeneratedMessageLite.mutableCopy(list);
        }
        proto.typePropertyMasks_.add(mask);
    }

    public static void _access$2900(ResultSpecProto proto) {
        proto.typePropertyMasks_ = ProtobufArrayList.EMPTY_LIST;
    }

    public static void _access$3200(ResultSpecProto proto, ResultSpecProto$ResultGrouping grouping) {
        Internal$ProtobufList list = proto.resultGroupings_;
        if (!((AbstractProtobufList) list).isMutable) {
            proto.resultGroupings_ = GeneratedMessageLite.mutableCopy(list);
        }
        proto.resultGroupings_.add(grouping);
    }

    public static ResultSpecProto$Builder newBuilder() {
        return (ResultSpecProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"bitField0_", "numPerPage_", "debugInfo_", "snippetSpec_", "typePropertyMasks_", TypePropertyMask.class, "resultGroupings_", ResultSpecProto$ResultGrouping.class, "numTotalBytesPerPageThreshold_"};
                String str = "\u0001\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0002\u0000\u0001\u1004\u0000\u0002\u1007\u0001\u0003\u1009\u0002\u0004\u001b\u0005\u001b\u0006\u1004\u0003";
                return new RawMessageInfo(DEFAULT_INSTANCE, str, objects);
            case 3:
                return new ResultSpecProto();
            case 4:
                return new ResultSpecProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ResultSpecProto.class) {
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
}
