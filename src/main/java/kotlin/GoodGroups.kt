@file:JvmName("GoodGroupsKt")
package kotlin

import android.database.sqlite.SQLiteDatabase
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext

// Moved out of Exceptions.kt (the good card): the catalog tree loads its groups with these.
fun getEmpty(dbParams: DatabaseParams, db: SQLiteDatabase): GoodGroup {
    return GoodGroup(dbParams, db, "", "")
}

/**
 * Loads a goods group by id using the application context
 */
fun loadGoodGroup(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): GoodGroup {
    // The group is loaded with the process-wide Globals.context.
    val contextDrariLix = DrariLixContext(Globals.context, dbParams, db)
    return loadGoodGroup(id, contextDrariLix)
}

/**
 * Loads a goods group by id; returns an empty group if there is no such record
 * @param id    Element identifier
 * @param contextDrariLix Application context
 */
fun loadGoodGroup(id: String, contextDrariLix: DrariLixContext): GoodGroup {
    var item: GoodGroup

    // Only the first matching row is read. With no row, the empty group is returned. The cursor is
    // closed in both cases.
    contextDrariLix.db.rawQuery("SELECT DESCR, PARENT, Sort, HasItems FROM GoodGroups WHERE ID=?", arrayOf(id)).let {
        if (it.moveToNext()) { // one record
            item = GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0))
            item.idParent = it.getString(1)
            item._sort = it.getInt(2)
            item.items = it.getInt(3)
        }
        else
            item = getEmpty(contextDrariLix.dbParams, contextDrariLix.db)

        it.close()
    }

    return item
}
