/*
 * Ranking strategies for a scoring spec, each tied to a fixed integer. ScoringSpecProto's setter
 * stores the constant's value in rankBy_, and forNumber turns a stored integer back into a
 * constant.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumLite;

public enum ScoringSpecProto$RankingStrategy$Code implements Internal$EnumLite {
    NONE(0),
    DOCUMENT_SCORE(1),
    CREATION_TIMESTAMP(2),
    USAGE_TYPE1_COUNT(3),
    USAGE_TYPE2_COUNT(4),
    USAGE_TYPE3_COUNT(5),
    USAGE_TYPE1_LAST_USED_TIMESTAMP(6),
    USAGE_TYPE2_LAST_USED_TIMESTAMP(7),
    USAGE_TYPE3_LAST_USED_TIMESTAMP(8),
    RELEVANCE_SCORE(9);
    
    /**
     * ScoringSpecProto's setter reads this field directly, so it must match the number that
     * forNumber maps back to this constant.
     */
    public final int value;

    ScoringSpecProto$RankingStrategy$Code(int i) {
        this.value = i;
    }

    /**
     * Maps 0 through 9 to their constants and gives null for any other number. For example, 9
     * gives RELEVANCE_SCORE and 10 gives null. A new constant needs a case here too.
     */
    public static ScoringSpecProto$RankingStrategy$Code forNumber(int i) {
        switch (i) {
            case 0:
                return NONE;
            case 1:
                return DOCUMENT_SCORE;
            case 2:
                return CREATION_TIMESTAMP;
            case 3:
                return USAGE_TYPE1_COUNT;
            case 4:
                return USAGE_TYPE2_COUNT;
            case 5:
                return USAGE_TYPE3_COUNT;
            case 6:
                return USAGE_TYPE1_LAST_USED_TIMESTAMP;
            case 7:
                return USAGE_TYPE2_LAST_USED_TIMESTAMP;
            case 8:
                return USAGE_TYPE3_LAST_USED_TIMESTAMP;
            case 9:
                return RELEVANCE_SCORE;
            default:
                return null;
        }
    }

    @Override
    public int getNumber() {
        return value;
    }
}
