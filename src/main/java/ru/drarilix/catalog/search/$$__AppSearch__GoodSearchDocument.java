/*
 * Converts GoodSearchDocument objects to and from AppSearch GenericDocument records, and declares
 * the schema for them with five string properties: descr, descrLowercase, fullName, longDescr and
 * extra. Each property name appears as a literal in getSchema, in fromGenericDocument and in
 * toGenericDocument, so the three lists must stay in step. Null fields are left out when writing,
 * and a missing or empty property reads back as null. Only the first value of each property is
 * read, so each field holds a single string.
 */
package ru.drarilix.catalog.search;

import androidx.appsearch.app.AppSearchSchema;
import androidx.appsearch.app.DocumentClassFactory;
import androidx.appsearch.app.GenericDocument;
import androidx.appsearch.exceptions.AppSearchException;


public final class $$__AppSearch__GoodSearchDocument implements DocumentClassFactory {
  /**
   * Kept equal to getSchemaName and to the type given to GenericDocument.Builder; a mismatch would
   * store records under a type this schema does not describe.
   */
  public static final String SCHEMA_NAME = "GoodSearchDocument";

  public String getSchemaName() {
    return "GoodSearchDocument";
  }

  @Override
  public AppSearchSchema getSchema() throws AppSearchException {
    // All five properties are built with identical numeric settings, so a search can match text in
    // any of them the same way.
    AppSearchSchema.Builder builder = new AppSearchSchema.Builder("GoodSearchDocument");
    AppSearchSchema.StringPropertyConfig.Builder descrPropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("descr");
    descrPropertyMetadata.setCardinality(2);
    descrPropertyMetadata.setTokenizerType(1);
    descrPropertyMetadata.setIndexingType(2);
    builder.addProperty(descrPropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder descrLowercasePropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("descrLowercase");
    descrLowercasePropertyMetadata.setCardinality(2);
    descrLowercasePropertyMetadata.setTokenizerType(1);
    descrLowercasePropertyMetadata.setIndexingType(2);
    builder.addProperty(descrLowercasePropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder fullNamePropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("fullName");
    fullNamePropertyMetadata.setCardinality(2);
    fullNamePropertyMetadata.setTokenizerType(1);
    fullNamePropertyMetadata.setIndexingType(2);
    builder.addProperty(fullNamePropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder longDescrPropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("longDescr");
    longDescrPropertyMetadata.setCardinality(2);
    longDescrPropertyMetadata.setTokenizerType(1);
    longDescrPropertyMetadata.setIndexingType(2);
    builder.addProperty(longDescrPropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder extraPropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("extra");
    extraPropertyMetadata.setCardinality(2);
    extraPropertyMetadata.setTokenizerType(1);
    extraPropertyMetadata.setIndexingType(2);
    builder.addProperty(extraPropertyMetadata.build());
    return builder.build();
  }

  @Override
  public GenericDocument toGenericDocument(Object dataClass) throws AppSearchException {
    // Bridges the untyped interface method to the typed overload below; passing another document
    // class throws ClassCastException.
    return toGenericDocument((GoodSearchDocument) dataClass);
  }

  @Override
  public GoodSearchDocument fromGenericDocument(GenericDocument document) throws
      AppSearchException {
    String id = document.getId();
    String namespace = document.getNamespace();
    // Identity and score come from the record itself, not from properties, so they are restored
    // even when every string property is absent.
    int score = document.getScore();
    String[] descrPropertyValues = document.getPropertyStringArray("descr");
    String descr;
    // If descr was null when written, the property is absent and descr comes back null; the same
    // rule applies to each of the four blocks below.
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
    String[] fullNamePropertyValues = document.getPropertyStringArray("fullName");
    String fullName;
    if (fullNamePropertyValues == null || fullNamePropertyValues.length == 0) {
      fullName = null;
    } else {
      fullName = fullNamePropertyValues[0];
    }
    String[] longDescrPropertyValues = document.getPropertyStringArray("longDescr");
    String longDescr;
    if (longDescrPropertyValues == null || longDescrPropertyValues.length == 0) {
      longDescr = null;
    } else {
      // Only index 0 is used; any further values in the array are ignored.
      longDescr = longDescrPropertyValues[0];
    }
    String[] extraPropertyValues = document.getPropertyStringArray("extra");
    String extra;
    if (extraPropertyValues == null || extraPropertyValues.length == 0) {
      extra = null;
    } else {
      extra = extraPropertyValues[0];
    }
    // Argument order must follow the GoodSearchDocument constructor: namespace, id, score, then
    // the five strings in schema order.
    return new GoodSearchDocument(namespace, id, score, descr, descrLowercase, fullName, longDescr, extra);
  }

  public GenericDocument toGenericDocument(GoodSearchDocument dataClass) throws
      AppSearchException {
    // The schema type literal here must equal SCHEMA_NAME, or the record would not match the
    // schema from getSchema.
    GenericDocument.Builder<?> builder = new GenericDocument.Builder<>(dataClass.getNamespace(), dataClass.getId(), "GoodSearchDocument");
    builder.setScore(dataClass.getScore());
    String descr = dataClass.getDescr();
    // Skipping null keeps the property absent instead of storing a null value, which is what lets
    // fromGenericDocument restore null.
    if (descr != null) {
      builder.setPropertyString("descr", descr);
    }
    String descrLowercase = dataClass.getDescrLowercase();
    if (descrLowercase != null) {
      builder.setPropertyString("descrLowercase", descrLowercase);
    }
    String fullName = dataClass.getFullName();
    if (fullName != null) {
      builder.setPropertyString("fullName", fullName);
    }
    String longDescr = dataClass.getLongDescr();
    if (longDescr != null) {
      builder.setPropertyString("longDescr", longDescr);
    }
    String extra = dataClass.getExtra();
    if (extra != null) {
      builder.setPropertyString("extra", extra);
    }
    return builder.build();
  }
}
