/*
 * Converts GoodGroupSearchDocument objects to and from AppSearch GenericDocument records, and
 * declares the matching schema with two string properties, descr and descrLowercase. getSchema,
 * toGenericDocument and fromGenericDocument all name the properties by the same string literals,
 * so a property added to one method must be added to the other two. Writing skips null fields, and
 * reading turns an absent or empty property back into null, so a null field survives a round trip.
 */
package ru.drarilix.catalog.search;

import androidx.appsearch.app.AppSearchSchema;
import androidx.appsearch.app.DocumentClassFactory;
import androidx.appsearch.app.GenericDocument;
import androidx.appsearch.exceptions.AppSearchException;


public final class $$__AppSearch__GoodGroupSearchDocument implements DocumentClassFactory {
  /**
   * Same literal as getSchemaName and the schema type passed to both builders; records are matched
   * to this class only while all of them agree.
   */
  public static final String SCHEMA_NAME = "GoodGroupSearchDocument";

  public String getSchemaName() {
    return "GoodGroupSearchDocument";
  }

  @Override
  public AppSearchSchema getSchema() throws AppSearchException {
    AppSearchSchema.Builder builder = new AppSearchSchema.Builder("GoodGroupSearchDocument");
    AppSearchSchema.StringPropertyConfig.Builder descrPropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("descr");
    // Both properties get the same three numeric settings, so the two forms of the description are
    // indexed alike.
    descrPropertyMetadata.setCardinality(2);
    descrPropertyMetadata.setTokenizerType(1);
    descrPropertyMetadata.setIndexingType(2);
    builder.addProperty(descrPropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder descrLowercasePropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("descrLowercase");
    descrLowercasePropertyMetadata.setCardinality(2);
    descrLowercasePropertyMetadata.setTokenizerType(1);
    descrLowercasePropertyMetadata.setIndexingType(2);
    builder.addProperty(descrLowercasePropertyMetadata.build());
    return builder.build();
  }

  @Override
  public GenericDocument toGenericDocument(Object dataClass) throws AppSearchException {
    // Untyped entry point from the factory interface; an argument of any other class fails with
    // ClassCastException.
    return toGenericDocument((GoodGroupSearchDocument) dataClass);
  }

  @Override
  public GoodGroupSearchDocument fromGenericDocument(GenericDocument document) throws
      AppSearchException {
    String id = document.getId();
    String namespace = document.getNamespace();
    // Score is read back as stored, so it round-trips with the value toGenericDocument copied in.
    int score = document.getScore();
    String[] descrPropertyValues = document.getPropertyStringArray("descr");
    String descr;
    // A field that was null on write was never set, so getPropertyStringArray finds nothing and
    // null is restored rather than an empty string.
    if (descrPropertyValues == null || descrPropertyValues.length == 0) {
      descr = null;
    } else {
      descr = descrPropertyValues[0];
    }
    String[] descrLowercasePropertyValues = document.getPropertyStringArray("descrLowercase");
    String descrLowercase;
    if (descrLowercasePropertyValues == null || descrLowercasePropertyValues.length == 0) {
      descrLowercase = null;
    } else {
      descrLowercase = descrLowercasePropertyValues[0];
    }
    return new GoodGroupSearchDocument(namespace, id, score, descr, descrLowercase);
  }

  public GenericDocument toGenericDocument(GoodGroupSearchDocument dataClass) throws
      AppSearchException {
    // The object's namespace and id become the record's identity; writing a second object with the
    // same pair targets the same record.
    GenericDocument.Builder<?> builder = new GenericDocument.Builder<>(dataClass.getNamespace(), dataClass.getId(), "GoodGroupSearchDocument");
    builder.setScore(dataClass.getScore());
    String descr = dataClass.getDescr();
    if (descr != null) {
      builder.setPropertyString("descr", descr);
    }
    String descrLowercase = dataClass.getDescrLowercase();
    if (descrLowercase != null) {
      builder.setPropertyString("descrLowercase", descrLowercase);
    }
    return builder.build();
  }
}
