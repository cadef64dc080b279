package ru.drarilix.multiversion.documents

import ru.drarilix.catalog.app.Controller

/**
 * Reloads a database's data, as the catalog's main page asks when it finds no goods to show: the
 * full load of the database runs as the profile's "update" starts it.
 */
class DataListLoader(private val context: DrariLixContext) {
    /** [force]: load even when the database was loaded before. */
    fun loadDataList(force: Boolean) {
        if (force || context.dbParams.lastLoadDate.time == 0L)
            Controller.startUpdateDatabase(context.dbParams.toString())
    }
}

/** The loader of this context's database, as the catalog's main page asks for it (kotlin/Tuples.kt). */
val DrariLixContext.drariLix: DataListLoader? get() = DataListLoader(this)
