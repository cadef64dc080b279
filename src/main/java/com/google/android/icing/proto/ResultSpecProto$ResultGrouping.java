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

import java.util.List;

public final class ResultSpecProto$ResultGrouping extends GeneratedMessageLite {
    private static final ResultSpecProto$ResultGrouping DEFAULT_INSTANCE;
    public static final int MAX_RESULTS_FIELD_NUMBER = 2;
    public static final int NAMESPACES_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private int bitField0_;
    private int maxResults_;
    private Internal$ProtobufList namespaces_ = ProtobufArrayList.EMPTY_LIST;

    static {
        ResultSpecProto$ResultGrouping resultSpecProto$ResultGrouping = new ResultSpecProto$ResultGrouping();
        DEFAULT_INSTANCE = resultSpecProto$ResultGrouping;
        GeneratedMessageLite.registerDefaultInstance(ResultSpecProto$ResultGrouping.class, resultSpecProto$ResultGrouping);
    }

    public static void _access$1100(ResultSpecProto$ResultGrouping grouping, List namespaces) {
        Internal$ProtobufList list = grouping.namespaces_;
        // Copy the list before adding if it is still immutable
        if (!((AbstractProtobufList) list).isMutable) {
            grouping.namespaces_ = GeneratedMessageLite.mutableCopy(list);
        }
        AbstractMessageLite.addAll(namespaces, grouping.namespaces_);
    }

    public static void _access$1400(ResultSpecProto$ResultGrouping grouping, int maxResults) {
        grouping.bitField0_ |= 1;
        grouping.maxResults_ = maxResults;
    }

    public static ResultSpecProto$ResultGrouping$Builder newBuilder() {
        return (ResultSpecProto$ResultGrouping$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"bitField0_", "namespaces_", "maxResults_"};
                String str = "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u001a\u0002\u1004\u0000";
                return new RawMessageInfo(DEFAULT_INSTANCE, str, objects);
            case 3:
                return new ResultSpecProto$ResultGrouping();
            case 4:
                return new ResultSpecProto$ResultGrouping$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ResultSpecProto$ResultGrouping.class) {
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
