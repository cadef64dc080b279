/*
 * Converts SellerSearchDocument objects to and from AppSearch GenericDocument records, and
 * declares their schema with five string properties: name, nameLowercase, descr, address and site.
 * Data flows from object to record in toGenericDocument and back in fromGenericDocument, and
 * getSchema must list every property those two methods use, all matched by literal name. A null
 * field is not written, and an absent or empty property reads back as null.
 */
package ru.drarilix.catalog.search;

import androidx.appsearch.app.AppSearchSchema;
import androidx.appsearch.app.DocumentClassFactory;
import androidx.appsearch.app.GenericDocument;
import androidx.appsearch.exceptions.AppSearchException;


public final class $$__AppSearch__SellerSearchDocument implements DocumentClassFactory {
  /**
   * Matches getSchemaName and the type passed to GenericDocument.Builder; renaming one without the
   * others breaks reading stored sellers.
   */
  public static final String SCHEMA_NAME = "SellerSearchDocument";

  public String getSchemaName() {
    return "SellerSearchDocument";
  }

  @Override
  public AppSearchSchema getSchema() throws AppSearchException {
    // Every property gets the same cardinality, tokenizer and indexing values; to change how one
    // field is searched, edit only its own builder.
    AppSearchSchema.Builder builder = new AppSearchSchema.Builder("SellerSearchDocument");
    AppSearchSchema.StringPropertyConfig.Builder namePropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("name");
    namePropertyMetadata.setCardinality(2);
    namePropertyMetadata.setTokenizerType(1);
    namePropertyMetadata.setIndexingType(2);
    builder.addProperty(namePropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder nameLowercasePropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("nameLowercase");
    nameLowercasePropertyMetadata.setCardinality(2);
    nameLowercasePropertyMetadata.setTokenizerType(1);
    nameLowercasePropertyMetadata.setIndexingType(2);
    builder.addProperty(nameLowercasePropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder descrPropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("descr");
    descrPropertyMetadata.setCardinality(2);
    descrPropertyMetadata.setTokenizerType(1);
    descrPropertyMetadata.setIndexingType(2);
    builder.addProperty(descrPropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder addressPropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("address");
    addressPropertyMetadata.setCardinality(2);
    addressPropertyMetadata.setTokenizerType(1);
    addressPropertyMetadata.setIndexingType(2);
    builder.addProperty(addressPropertyMetadata.build());
    AppSearchSchema.StringPropertyConfig.Builder sitePropertyMetadata = new AppSearchSchema.StringPropertyConfig.Builder("site");
    sitePropertyMetadata.setCardinality(2);
    sitePropertyMetadata.setTokenizerType(1);
    sitePropertyMetadata.setIndexingType(2);
    builder.addProperty(sitePropertyMetadata.build());
    return builder.build();
  }

  @Override
  public GenericDocument toGenericDocument(Object dataClass) throws AppSearchException {
    // Interface form of the typed conversion; an object that is not a SellerSearchDocument fails
    // here with ClassCastException.
    return toGenericDocument((SellerSearchDocument) dataClass);
  }

  @Override
  public SellerSearchDocument fromGenericDocument(GenericDocument document) throws
      AppSearchException {
    String id = document.getId();
    String namespace = document.getNamespace();
    // Namespace, id and score are record metadata and are always present, unlike the five optional
    // string properties read below.
    int score = document.getScore();
    String[] namePropertyValues = document.getPropertyStringArray("name");
    String name;
    // Absent or empty properties yield null; for example a seller stored with site null has no
    // site property, and site is null again here.
    if (namePropertyValues == null || namePropertyValues.length == 0) {
      name = null;
    } else {
      name = namePropertyValues[0];
    }
    String[] nameLowercasePropertyValues = document.getPropertyStringArray("nameLowercase");
    String nameLowercase;
    if (nameLowercasePropertyValues == null || nameLowercasePropertyValues.length == 0) {
      nameLowercase = null;
    } else {
      nameLowercase = nameLowercasePropertyValues[0];
    }
    String[] descrPropertyValues = document.getPropertyStringArray("descr");
    String descr;
    if (descrPropertyValues == null || descrPropertyValues.length == 0) {
      descr = null;
    } else {
      descr = descrPropertyValues[0];
    }
    String[] addressPropertyValues = document.getPropertyStringArray("address");
    String address;
    if (addressPropertyValues == null || addressPropertyValues.length == 0) {
      address = null;
    } else {
      address = addressPropertyValues[0];
    }
    String[] sitePropertyValues = document.getPropertyStringArray("site");
    String site;
    if (sitePropertyValues == null || sitePropertyValues.length == 0) {
      site = null;
    } else {
      site = sitePropertyValues[0];
    }
    // Constructor arguments follow the schema order; swapping two strings would silently store
    // data in the wrong field.
    return new SellerSearchDocument(namespace, id, score, name, nameLowercase, descr, address, site);
  }

  public GenericDocument toGenericDocument(SellerSearchDocument dataClass) throws
      AppSearchException {
    // Namespace and id from the object identify the record, and the type literal ties it to this
    // schema.
    GenericDocument.Builder<?> builder = new GenericDocument.Builder<>(dataClass.getNamespace(), dataClass.getId(), "SellerSearchDocument");
    builder.setScore(dataClass.getScore());
    String name = dataClass.getName();
    // Null fields are skipped rather than stored, so the record holds only the properties that
    // have values.
    if (name != null) {
      builder.setPropertyString("name", name);
    }
    String nameLowercase = dataClass.getNameLowercase();
    if (nameLowercase != null) {
      builder.setPropertyString("nameLowercase", nameLowercase);
    }
    String descr = dataClass.getDescr();
    if (descr != null) {
      builder.setPropertyString("descr", descr);
    }
    String address = dataClass.getAddress();
    if (address != null) {
      builder.setPropertyString("address", address);
    }
    String site = dataClass.getSite();
    if (site != null) {
      builder.setPropertyString("site", site);
    }
    return builder.build();
  }
}
