package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class IcingSearchEngineOptions extends GeneratedMessageLite {
    public static final int BASE_DIR_FIELD_NUMBER = 1;
    private static final IcingSearchEngineOptions DEFAULT_INSTANCE;
    public static final int INDEX_MERGE_SIZE_FIELD_NUMBER = 4;
    public static final int MAX_TOKEN_LENGTH_FIELD_NUMBER = 3;
    private static volatile Parser PARSER;
    private int bitField0_;
    private String baseDir_ = "";
    private int maxTokenLength_ = 30;
    private int indexMergeSize_ = 1048576;

    static {
        IcingSearchEngineOptions defaultInstance = new IcingSearchEngineOptions();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(IcingSearchEngineOptions.class, defaultInstance);
    }

    public static void _access$100(IcingSearchEngineOptions options, String baseDir) {
        baseDir.getClass();
        options.bitField0_ |= 1;
        options.baseDir_ = baseDir;
    }

    public static IcingSearchEngineOptions$Builder newBuilder() {
        return (IcingSearchEngineOptions$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        Parser parser;
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"bitField0_", "baseDir_", "maxTokenLength_", "indexMergeSize_"};
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0004\u0003\u0000\u0000\u0000\u0001ဈ\u0000\u0003င\u0001\u0004င\u0002", objects);
            case 3:
                return new IcingSearchEngineOptions();
            case 4:
                return new IcingSearchEngineOptions$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (IcingSearchEngineOptions.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite$DefaultInstanceBasedParser();
                        PARSER = parser;
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
