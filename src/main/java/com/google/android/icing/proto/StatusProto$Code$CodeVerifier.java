/*
 * Checks whether an integer read from the wire is a known value of one of eleven enums. The enum
 * is chosen by the id passed to the constructor, and each public constant holds one id from 0 to
 * 10. isInRange sends the number to that enum's lookup and answers true only when the lookup
 * returns a constant. StatusProto lists INSTANCE (id 0) for its code field.
 */
package com.google.android.icing.proto;

import com.google.android.icing.protobuf.Internal$EnumVerifier;

public final class StatusProto$Code$CodeVerifier implements Internal$EnumVerifier {
  public static final StatusProto$Code$CodeVerifier INSTANCE$1 = new StatusProto$Code$CodeVerifier(1);
  public static final StatusProto$Code$CodeVerifier INSTANCE$2 = new StatusProto$Code$CodeVerifier(2);
  public static final StatusProto$Code$CodeVerifier INSTANCE$3 = new StatusProto$Code$CodeVerifier(3);
  public static final StatusProto$Code$CodeVerifier INSTANCE$4 = new StatusProto$Code$CodeVerifier(4);
  public static final StatusProto$Code$CodeVerifier INSTANCE$5 = new StatusProto$Code$CodeVerifier(5);
  public static final StatusProto$Code$CodeVerifier INSTANCE$6 = new StatusProto$Code$CodeVerifier(6);
  public static final StatusProto$Code$CodeVerifier INSTANCE$7 = new StatusProto$Code$CodeVerifier(7);
  public static final StatusProto$Code$CodeVerifier INSTANCE$8 = new StatusProto$Code$CodeVerifier(8);
  /**
   * Id 0 checks StatusProto$Code and is the verifier StatusProto's message info names for its code
   * field.
   */
  public static final StatusProto$Code$CodeVerifier INSTANCE = new StatusProto$Code$CodeVerifier(0);
  public static final StatusProto$Code$CodeVerifier INSTANCE$9 = new StatusProto$Code$CodeVerifier(9);
  public static final StatusProto$Code$CodeVerifier INSTANCE$10 = new StatusProto$Code$CodeVerifier(10);
  // Selects which enum's range this verifier checks.
  public final int $r8$classId;

  public StatusProto$Code$CodeVerifier(int i) {
    this.$r8$classId = i;
  }

  @Override
  public final boolean isInRange(int n) {
    // Ids 0 to 9 are tested from the outside in; id 10, and any id not listed, reaches the
    // TermMatchType$Code check at the centre.
    int n2 = this.$r8$classId;
    if (n2 != 0) {
      if (n2 != 1) {
        if (n2 != 2) {
          if (n2 != 3) {
            if (n2 != 4) {
              if (n2 != 5) {
                if (n2 != 6) {
                  if (n2 != 7) {
                    if (n2 != 8) {
                      if (n2 != 9) {
                        return TermMatchType$Code.forNumber(n) != null;
                      }
                      return StringIndexingConfig$TokenizerType$Code.forNumber(n) != null;
                    }
                    return ScoringSpecProto$RankingStrategy$Code.forNumber(n) != null;
                  }
                  // The Order lookup is written inline: only 0 (DESC) and 1 (ASC) count, so n = 2
                  // yields null and false.
                  return (n != 0 ? (n != 1 ? null : ScoringSpecProto$Order$Code.ASC) : ScoringSpecProto$Order$Code.DESC) != null;
                }
                return PropertyConfigProto$DataType$Code.forNumber(n) != null;
              }
              return PropertyConfigProto$Cardinality$Code.forNumber(n) != null;
            }
            // Only 0 and 1 name a restoration mode here; any other n gives null, so the answer is
            // false.
            return (n != 0 ? (n != 1 ? null : OptimizeStatsProto$IndexRestorationMode.FULL_INDEX_REBUILD) : OptimizeStatsProto$IndexRestorationMode.INDEX_TRANSLATION) != null;
          }
          return InitializeStatsProto$RecoveryCause.forNumber(n) != null;
        }
        return InitializeStatsProto$DocumentStoreDataStatus.forNumber(n) != null;
      }
      return DeleteStatsProto$DeleteType$Code.forNumber(n) != null;
    }
    // Example: n = 9 finds ALREADY_EXISTS and returns true, while n = 10 or n = -1 finds null and
    // returns false.
    return StatusProto$Code.forNumber(n) != null;
  }
}
