package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SearchResultProto$ResultProto extends GeneratedMessageLite {
    public static final int DOCUMENT_FIELD_NUMBER = 1;
    private static final SearchResultProto$ResultProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER = null;
    public static final int SCORE_FIELD_NUMBER = 3;
    public static final int SNIPPET_FIELD_NUMBER = 2;
    private int bitField0_;
    private DocumentProto document_;
    private double score_;
    private SnippetProto snippet_;

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\0\u0001\u1009\0\u0002\u1009\u0001\u0003\u1000\u0002", new Object[]{"bitField0_", "document_", "snippet_", "score_"});
            case 3:
                return new SearchResultProto$ResultProto();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SearchResultProto$ResultProto.class) {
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
        SearchResultProto$ResultProto searchResultProto$ResultProto = new SearchResultProto$ResultProto();
        DEFAULT_INSTANCE = searchResultProto$ResultProto;
        GeneratedMessageLite.registerDefaultInstance(SearchResultProto$ResultProto.class, searchResultProto$ResultProto);
    }

    public final DocumentProto getDocument() {
        DocumentProto documentProto = this.document_;
        return documentProto == null ? DocumentProto.getDefaultInstance() : documentProto;
    }

    public final double getScore() {
        return this.score_;
    }

    public final SnippetProto getSnippet() {
        SnippetProto snippetProto = this.snippet_;
        return snippetProto == null ? SnippetProto.getDefaultInstance() : snippetProto;
    }

    public final boolean hasSnippet() {
        return (this.bitField0_ & 2) != 0;
    }
}
