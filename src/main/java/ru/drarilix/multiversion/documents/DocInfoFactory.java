/*
 * Builds DocInfo descriptors for a database, either per class or all.
 */
package ru.drarilix.multiversion.documents;

import ru.drarilix.multiversion.database.DatabaseParams;

public interface DocInfoFactory {
    DocInfo fromClass(DatabaseParams db,final Class<?> cls);
    DocInfo[] getAll(DatabaseParams db);
}
