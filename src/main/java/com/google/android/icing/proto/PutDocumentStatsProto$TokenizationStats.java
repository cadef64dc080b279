package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class PutDocumentStatsProto$TokenizationStats extends GeneratedMessageLite {
    public static final int NUM_TOKENS_INDEXED_FIELD_NUMBER = 1;
    private static volatile Parser PARSER = null;
    private int bitField0_;
    private int numTokensIndexed_;
    private static final PutDocumentStatsProto$TokenizationStats DEFAULT_INSTANCE = new PutDocumentStatsProto$TokenizationStats();

    static {
        GeneratedMessageLite.registerDefaultInstance(PutDocumentStatsProto$TokenizationStats.class, DEFAULT_INSTANCE);
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int i) {
        switch (Animation$_CC.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr = {"bitField0_", "numTokensIndexed_"};
                PutDocumentStatsProto$TokenizationStats putDocumentStatsProto$TokenizationStats = DEFAULT_INSTANCE;
                return new RawMessageInfo(putDocumentStatsProto$TokenizationStats, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1004\u0000", objArr);
            case 3:
                return new PutDocumentStatsProto$TokenizationStats();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (PutDocumentStatsProto$TokenizationStats.class) {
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
