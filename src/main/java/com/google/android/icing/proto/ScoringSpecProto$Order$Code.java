/*
 * Sort directions for a scoring spec; ScoringSpecProto's setter stores the constant's value in
 * orderBy_, so DESC is kept as 0.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumLite;

public enum ScoringSpecProto$Order$Code implements Internal$EnumLite {
    DESC(0),
    ASC(1);
    
    public final int value;

    ScoringSpecProto$Order$Code(int i) {
        this.value = i;
    }

    @Override
    public int getNumber() {
        return value;
    }
}
