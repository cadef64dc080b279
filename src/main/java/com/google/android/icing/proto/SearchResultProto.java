package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class SearchResultProto extends GeneratedMessageLite {
    public static final int DEBUG_INFO_FIELD_NUMBER = 3;
    private static final SearchResultProto DEFAULT_INSTANCE;
    public static final int NEXT_PAGE_TOKEN_FIELD_NUMBER = 4;
    private static volatile Parser PARSER = null;
    public static final int QUERY_STATS_FIELD_NUMBER = 5;
    public static final int RESULTS_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 1;
    private int bitField0_;
    private SearchResultProto$DebugInfoProto debugInfo_;
    private long nextPageToken_;
    private QueryStatsProto queryStats_;
    private Internal$ProtobufList results_;
    private StatusProto status_;

    public SearchResultProto() {
        this.results_ = ProtobufArrayList.EMPTY_LIST;
    }

    public static void _access$1600(SearchResultProto proto, StatusProto status) {
        proto.getClass();
        proto.status_ = status;
        proto.bitField0_ |= 1;
    }

    public static SearchResultProto$Builder newBuilder() {
        return (SearchResultProto$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SearchResultProto parseFrom(byte[] data, ExtensionRegistryLite registry) {
        return (SearchResultProto) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(int methodToInvoke) {
        switch (Animation$_CC.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0005\0\u0001\u0001\u0005\u0005\0\u0001\0\u0001\u1009\0\u0002\u001b\u0003\u1009\u0001\u0004\u1003\u0002\u0005\u1009\u0003", new Object[]{"bitField0_", "status_", "results_", SearchResultProto$ResultProto.class, "debugInfo_", "nextPageToken_", "queryStats_"});
            case 3:
                return new SearchResultProto();
            case 4:
                return new SearchResultProto$Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SearchResultProto.class) {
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
        SearchResultProto searchResultProto = new SearchResultProto();
        DEFAULT_INSTANCE = searchResultProto;
        GeneratedMessageLite.registerDefaultInstance(SearchResultProto.class, searchResultProto);
    }

    public final long getNextPageToken() {
        return this.nextPageToken_;
    }

    public final QueryStatsProto getQueryStats() {
        QueryStatsProto queryStatsProto = this.queryStats_;
        return queryStatsProto == null ? QueryStatsProto.getDefaultInstance() : queryStatsProto;
    }

    public final SearchResultProto$ResultProto getResults(int index) {
        return (SearchResultProto$ResultProto) this.results_.get(index);
    }

    public final int getResultsCount() {
        return this.results_.size();
    }

    public final StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
    }
}
