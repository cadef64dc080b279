package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class ScoringSpecProto extends GeneratedMessageLite {
    private static final ScoringSpecProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;

    public static final int ORDER_BY_FIELD_NUMBER = 2;

    public static final int RANK_BY_FIELD_NUMBER = 1;

    public static final int TYPE_PROPERTY_WEIGHTS_FIELD_NUMBER = 3;
    private int orderBy_;
    private int rankBy_;
    private Internal$ProtobufList typePropertyWeights_ = ProtobufArrayList.EMPTY_LIST;

    static {
        ScoringSpecProto scoringSpecProto = new ScoringSpecProto();
        DEFAULT_INSTANCE = scoringSpecProto;
        GeneratedMessageLite.registerDefaultInstance(ScoringSpecProto.class, scoringSpecProto);
    }

    public static void _access$500(ScoringSpecProto scoringSpecProto, ScoringSpecProto$RankingStrategy$Code code) {
        scoringSpecProto.rankBy_ = code.value;
        scoringSpecProto.bitField0_ |= 1;
    }

    public static void _access$700(ScoringSpecProto scoringSpecProto, ScoringSpecProto$Order$Code code) {
        scoringSpecProto.orderBy_ = code.value;
        scoringSpecProto.bitField0_ |= 2;
    }

    public static ScoringSpecProto$Builder newBuilder() {
        return (ScoringSpecProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u100c\u0000\u0002\u100c\u0001\u0003\u001b", new Object[]{"bitField0_", "rankBy_", StatusProto$Code$CodeVerifier.INSTANCE$8, "orderBy_", StatusProto$Code$CodeVerifier.INSTANCE$7, "typePropertyWeights_", TypePropertyWeights.class});
            case 3:
                return new ScoringSpecProto();
            case 4:
                return new ScoringSpecProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ScoringSpecProto.class) {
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
}
