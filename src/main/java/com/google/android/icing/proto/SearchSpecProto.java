package com.google.android.icing.proto;

import androidx.collection.ArraySet;
import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractMessageLite;
import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SearchSpecProto extends GeneratedMessageLite {
    public static final int NAMESPACE_FILTERS_FIELD_NUMBER = 3;
    private static final SearchSpecProto DEFAULT_INSTANCE;
    private static volatile Parser PARSER = null;
    public static final int QUERY_FIELD_NUMBER = 1;
    public static final int SCHEMA_TYPE_FILTERS_FIELD_NUMBER = 4;
    public static final int TERM_MATCH_TYPE_FIELD_NUMBER = 2;
    private int bitField0_;
    private Internal$ProtobufList namespaceFilters_;
    private String query_ = "";
    private Internal$ProtobufList schemaTypeFilters_;
    private int termMatchType_;

    public SearchSpecProto() {
        Internal$ProtobufList internal$ProtobufList = ProtobufArrayList.EMPTY_LIST;
        this.namespaceFilters_ = internal$ProtobufList;
        this.schemaTypeFilters_ = internal$ProtobufList;
    }

    public static void _access$100(SearchSpecProto proto, String query) {
        proto.getClass();
        query.getClass();
        proto.bitField0_ |= 1;
        proto.query_ = query;
    }

    public static void _access$1300(SearchSpecProto proto, ArraySet set) {
        Internal$ProtobufList list = proto.schemaTypeFilters_;
        // Copy the shared list before the first write
        if (!((AbstractProtobufList) list).isMutable) {
            proto.schemaTypeFilters_ = GeneratedMessageLite.mutableCopy(list);
        }
        AbstractMessageLite.addAll(set, proto.schemaTypeFilters_);
    }

    public static void _access$400(SearchSpecProto proto, TermMatchType$Code code) {
        proto.getClass();
        proto.termMatchType_ = code.value;
        proto.bitField0_ |= 2;
    }

    public static void _access$800(SearchSpecProto proto, ArraySet set) {
        Internal$ProtobufList list = proto.namespaceFilters_;
        // Copy the shared list before the first write
        if (!((AbstractProtobufList) list).isMutable) {
            proto.namespaceFilters_ = GeneratedMessageLite.mutableCopy(list);
        }
        AbstractMessageLite.addAll(set, proto.namespaceFilters_);
    }

    public static SearchSpecProto$Builder newBuilder() {
        return (SearchSpecProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0004\0\u0001\u0001\u0004\u0004\0\u0002\0\u0001\u1008\0\u0002\u100c\u0001\u0003\u001a\u0004\u001a", new Object[]{"bitField0_", "query_", "termMatchType_", StatusProto$Code$CodeVerifier.INSTANCE$10, "namespaceFilters_", "schemaTypeFilters_"});
            case 3:
                return new SearchSpecProto();
            case 4:
                return new SearchSpecProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SearchSpecProto.class) {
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
        SearchSpecProto searchSpecProto = new SearchSpecProto();
        DEFAULT_INSTANCE = searchSpecProto;
        GeneratedMessageLite.registerDefaultInstance(SearchSpecProto.class, searchSpecProto);
    }

    public final Internal$ProtobufList getSchemaTypeFiltersList() {
        return this.schemaTypeFilters_;
    }
}
