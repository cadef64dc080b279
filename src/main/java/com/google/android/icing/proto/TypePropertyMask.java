package com.google.android.icing.proto;

import androidx.compose.animation.core.Animation$_CC;

import com.google.android.icing.protobuf.AbstractMessageLite;
import com.google.android.icing.protobuf.AbstractProtobufList;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.GeneratedMessageLite$DefaultInstanceBasedParser;
import com.google.android.icing.protobuf.Internal$ProtobufList;
import com.google.android.icing.protobuf.Parser;
import com.google.android.icing.protobuf.ProtobufArrayList;
import com.google.android.icing.protobuf.RawMessageInfo;

public final class TypePropertyMask extends GeneratedMessageLite {
  private static final TypePropertyMask DEFAULT_INSTANCE = new TypePropertyMask();
  private int bitField0_;
  public static final int PATHS_FIELD_NUMBER = 2;
  private Internal$ProtobufList paths_;
  public static final int SCHEMA_TYPE_FIELD_NUMBER = 1;
  private static volatile Parser PARSER;
  private String schemaType_;

  public TypePropertyMask() {
    this.schemaType_ = "";
    this.paths_ = ProtobufArrayList.EMPTY_LIST;
  }

  public static void _access$100(TypePropertyMask mask, String schemaType) {
    mask.getClass();
    schemaType.getClass();
    mask.bitField0_ |= 1;
    mask.schemaType_ = schemaType;
  }

  // Appends the given paths, copying the list first if it is still immutable.
  public static void _access$600(TypePropertyMask mask, Iterable paths) {
    Internal$ProtobufList list = mask.paths_;
    if (!((AbstractProtobufList) list).isMutable) {
      mask.paths_ = GeneratedMessageLite.mutableCopy(list);
    }
    AbstractMessageLite.addAll(paths, mask.paths_);
  }

  public static TypePropertyMask$Builder newBuilder() {
    return (TypePropertyMask$Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public final String getSchemaType() {
    return this.schemaType_;
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    switch (Animation$_CC.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = {"bitField0_", "schemaType_", "paths_"};
        return new RawMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\u0001\0\u0001\u1008\0\u0002\u001a", objects);
      case 3:
        return new TypePropertyMask();
      case 4:
        return new TypePropertyMask$Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (TypePropertyMask.class) {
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
    GeneratedMessageLite.registerDefaultInstance(TypePropertyMask.class, DEFAULT_INSTANCE);
  }
}
