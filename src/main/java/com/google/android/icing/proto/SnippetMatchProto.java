package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SnippetMatchProto extends GeneratedMessageLite {
    public static final int EXACT_MATCH_BYTE_LENGTH_FIELD_NUMBER = 3;
    public static final int EXACT_MATCH_BYTE_POSITION_FIELD_NUMBER = 2;
    public static final int EXACT_MATCH_UTF16_LENGTH_FIELD_NUMBER = 7;
    public static final int EXACT_MATCH_UTF16_POSITION_FIELD_NUMBER = 6;
    private static final SnippetMatchProto DEFAULT_INSTANCE;
    public static final int SUBMATCH_BYTE_LENGTH_FIELD_NUMBER = 10;
    public static final int SUBMATCH_UTF16_LENGTH_FIELD_NUMBER = 11;
    private static volatile Parser PARSER = null;
    public static final int WINDOW_BYTE_LENGTH_FIELD_NUMBER = 5;
    public static final int WINDOW_BYTE_POSITION_FIELD_NUMBER = 4;
    public static final int WINDOW_UTF16_LENGTH_FIELD_NUMBER = 9;
    public static final int WINDOW_UTF16_POSITION_FIELD_NUMBER = 8;
    private int bitField0_;
    private int exactMatchByteLength_;
    private int exactMatchBytePosition_;
    private int exactMatchUtf16Length_;
    private int exactMatchUtf16Position_;
    private int submatchByteLength_;
    private int submatchUtf16Length_;
    private int windowByteLength_;
    private int windowBytePosition_;
    private int windowUtf16Length_;
    private int windowUtf16Position_;

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\n\0\u0001\u0002\u000b\n\0\0\0\u0002\u1004\0\u0003\u1004\u0001\u0004\u1004\u0006\u0005\u1004\u0007\u0006\u1004\u0003\u0007\u1004\u0004\b\u1004\b\t\u1004\t\n\u1004\u0002\u000b\u1004\u0005", new Object[]{"bitField0_", "exactMatchBytePosition_", "exactMatchByteLength_", "windowBytePosition_", "windowByteLength_", "exactMatchUtf16Position_", "exactMatchUtf16Length_", "windowUtf16Position_", "windowUtf16Length_", "submatchByteLength_", "submatchUtf16Length_"});
            case 3:
                return new SnippetMatchProto();
            case 4:
                return new SnippetProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SnippetMatchProto.class) {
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
        SnippetMatchProto snippetMatchProto = new SnippetMatchProto();
        DEFAULT_INSTANCE = snippetMatchProto;
        GeneratedMessageLite.registerDefaultInstance(SnippetMatchProto.class, snippetMatchProto);
    }

    public final int getExactMatchUtf16Length() {
        return this.exactMatchUtf16Length_;
    }

    public final int getExactMatchUtf16Position() {
        return this.exactMatchUtf16Position_;
    }

    public final int getSubmatchUtf16Length() {
        return this.submatchUtf16Length_;
    }

    public final int getWindowUtf16Length() {
        return this.windowUtf16Length_;
    }

    public final int getWindowUtf16Position() {
        return this.windowUtf16Position_;
    }
}
