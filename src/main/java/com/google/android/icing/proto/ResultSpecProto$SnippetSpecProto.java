package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class ResultSpecProto$SnippetSpecProto extends GeneratedMessageLite {
    private static final ResultSpecProto$SnippetSpecProto DEFAULT_INSTANCE;
    public static final int MAX_WINDOW_UTF32_LENGTH_FIELD_NUMBER = 3;
    public static final int NUM_MATCHES_PER_PROPERTY_FIELD_NUMBER = 2;
    public static final int NUM_TO_SNIPPET_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private int bitField0_;
    private int maxWindowUtf32Length_;
    private int numMatchesPerProperty_;
    private int numToSnippet_;

    static {
        ResultSpecProto$SnippetSpecProto resultSpecProto$SnippetSpecProto = new ResultSpecProto$SnippetSpecProto();
        DEFAULT_INSTANCE = resultSpecProto$SnippetSpecProto;
        GeneratedMessageLite.registerDefaultInstance(ResultSpecProto$SnippetSpecProto.class, resultSpecProto$SnippetSpecProto);
    }

    public static void _access$100(ResultSpecProto$SnippetSpecProto proto, int numToSnippet) {
        proto.bitField0_ |= 1;
        proto.numToSnippet_ = numToSnippet;
    }

    public static void _access$300(ResultSpecProto$SnippetSpecProto proto, int numMatchesPerProperty) {
        proto.bitField0_ |= 2;
        proto.numMatchesPerProperty_ = numMatchesPerProperty;
    }

    public static void _access$500(ResultSpecProto$SnippetSpecProto proto, int maxWindowUtf32Length) {
        proto.bitField0_ |= 4;
        proto.maxWindowUtf32Length_ = maxWindowUtf32Length;
    }

    public static ResultSpecProto$SnippetSpecProto$Builder newBuilder() {
        return (ResultSpecProto$SnippetSpecProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (Animation$_CC.ordinal(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"bitField0_", "numToSnippet_", "numMatchesPerProperty_", "maxWindowUtf32Length_"};
                String str = "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1004\u0000\u0002\u1004\u0001\u0003\u1004\u0002";
                return new RawMessageInfo(DEFAULT_INSTANCE, str, objects);
            case 3:
                return new ResultSpecProto$SnippetSpecProto();
            case 4:
                return new ResultSpecProto$SnippetSpecProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ResultSpecProto$SnippetSpecProto.class) {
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
