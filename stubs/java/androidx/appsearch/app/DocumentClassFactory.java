// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

/** Converts a document class to and from GenericDocument; found as <package>.$$__AppSearch__<Class>. */
public interface DocumentClassFactory<T> {
    String getSchemaName();

    AppSearchSchema getSchema() throws AppSearchException;

    GenericDocument toGenericDocument(T document) throws AppSearchException;

    T fromGenericDocument(GenericDocument document) throws AppSearchException;
}
