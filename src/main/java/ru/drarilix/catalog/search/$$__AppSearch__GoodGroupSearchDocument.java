package ru.drarilix.catalog.search;

import androidx.appsearch.app.AppSearchSchema;
import androidx.appsearch.app.DocumentClassFactory;
import androidx.appsearch.app.GenericDocument;
import androidx.appsearch.exceptions.AppSearchException;

import com.huawei.location.lite.common.log.logwrite.LogWriteParam;
import com.huawei.location.logic.dC;

/**
 * Maps GoodGroupSearchDocument to and from GenericDocument. Property names must match across
 * getSchema, fromGenericDocument and toGenericDocument. The schema name must match in SCHEMA_NAME,
 * getSchemaName, getSchema and toGenericDocument.
 */
public final class $$__AppSearch__GoodGroupSearchDocument implements DocumentClassFactory {
  public static final String SCHEMA_NAME = "GoodGroupSearchDocument";

  public String getSchemaName() {
    return "GoodGroupSearchDocument";
  }

  @Override
  public AppSearchSchema getSchema() throws AppSearchException {
    dC builder = new dC("GoodGroupSearchDocument");
    LogWriteParam descrPropertyMetadata = new LogWriteParam("descr");
    descrPropertyMetadata.setCardinality(2);
    descrPropertyMetadata.setTokenizerType(1);
    descrPropertyMetadata.setIndexingType(2);
    builder.addProperty(descrPropertyMetadata.build());
    LogWriteParam descrLowercasePropertyMetadata = new LogWriteParam("descrLowercase");
    descrLowercasePropertyMetadata.setCardinality(2);
    descrLowercasePropertyMetadata.setTokenizerType(1);
    descrLowercasePropertyMetadata.setIndexingType(2);
    builder.addProperty(descrLowercasePropertyMetadata.build());
    return builder.build();
  }

  @Override
  public GenericDocument toGenericDocument(Object dataClass) throws AppSearchException {
    // Passing any other class throws ClassCastException.
    return toGenericDocument((GoodGroupSearchDocument) dataClass);
  }

  @Override
  public GoodGroupSearchDocument fromGenericDocument(GenericDocument document) throws
      AppSearchException {
    String id = document.mId;
    String namespace = document.getNamespace();
    // A missing score reads as 0.
    int score = document.mBundle.getInt("score", 0);
    String[] descrPropertyValues = document.getPropertyStringArray("descr");
    String descr;
    // Only the first value is kept. A missing or empty property becomes null.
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
    // This constructor takes score before namespace and id, unlike the other search documents.
    return new GoodGroupSearchDocument(score, namespace, id, descr, descrLowercase);
  }

  public GenericDocument toGenericDocument(GoodGroupSearchDocument dataClass) throws
      AppSearchException {
    dC builder = new dC(dataClass.namespace, dataClass.id, "GoodGroupSearchDocument");
    builder.setScore(dataClass.score);
    String descr = dataClass.descr;
    // Null fields are left out rather than written, so they read back as null.
    if (descr != null) {
      builder.setPropertyString("descr", descr);
    }
    String descrLowercase = dataClass.descrLowercase;
    if (descrLowercase != null) {
      builder.setPropertyString("descrLowercase", descrLowercase);
    }
    return builder.build_2();
  }
}
