package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SearchResultProto$DebugInfoProto extends GeneratedMessageLite {
    private static final SearchResultProto$DebugInfoProto DEFAULT_INSTANCE;
    public static final int EXECUTED_QUERY_FIELD_NUMBER = 3;
    private static volatile Parser PARSER = null;
    private int bitField0_;
    private String executedQuery_ = "";

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\u0001\u0003\u0003\u0001\0\0\0\u0003\u1008\0", new Object[]{"bitField0_", "executedQuery_"});
            case 3:
                return new SearchResultProto$DebugInfoProto();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SearchResultProto$DebugInfoProto.class) {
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

    static {
        SearchResultProto$DebugInfoProto searchResultProto$DebugInfoProto = new SearchResultProto$DebugInfoProto();
        DEFAULT_INSTANCE = searchResultProto$DebugInfoProto;
        GeneratedMessageLite.registerDefaultInstance(SearchResultProto$DebugInfoProto.class, searchResultProto$DebugInfoProto);
    }
}
