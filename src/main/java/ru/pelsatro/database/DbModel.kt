/*
 * Computes a good's stock rest for a document line and looks up requisite value descriptions, on
 * top of the shared database model. The getRest override drops storage, firm and firmSensitive and
 * passes good and skipDocId to the two-argument getRest. That method builds one SQL query on Goods
 * and, for van selling, joins the current document's table. getRequisiteValueDescr reuses compiled
 * statements kept in DatabaseParams.statements.
 */
package ru.pelsatro.database

import com.huawei.hms.push.AgentSettings

import ru.drarilix.common.Log
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext

open class DbModel(contextDrariLix: DrariLixContext) : ru.drarilix.multiversion.database.DbModel(contextDrariLix) {

    override fun getRest(good: Good, storage: Storage?, firm: Firm?, skipDocId: String, firmSensitive: Boolean): GoodRest {
        return getRest(good,skipDocId)
    }

    /**
     * Returns an empty map whatever the arguments.
     */
    override fun getRests(good: Good, firm: Firm?, skipDocId: String): Map<String, GoodRest> {
        return mapOf()
    }

    fun getRest(good: Good, skipDocId: String): GoodRest {
        try {
            // skipDocId is read as table name, underscore, document ID. For example,
            // "OrderTables_42" gives table OrderTables and docId 42. With no underscore, doc[1]
            // throws and the catch returns zero.
            val doc = skipDocId.split('_').toTypedArray()
            val docId = doc[1]
            // The extra terms are added only when AgentSettings.isVanSelling holds and the table is
            // InvoiceTables or OrderTables. This also keeps the table name spliced into the SQL
            // limited to those two literals.
            val vanSellingIsEnabled = AgentSettings.isVanSelling(contextDrariLix.db) &&
                    (doc[0] == "InvoiceTables" || doc[0] == "OrderTables" )

            // With van selling, the rest is Goods.Rest + Goods.Acts + (Count+Bonus)*Coef of the
            // line. For example, 10 + 2 + (3+1)*2 = 20. With no matching line, COALESCE turns the
            // last term into 0, giving 12.
            val sql = StringBuilder("SELECT (Goods.Rest")
            if(vanSellingIsEnabled) sql.append("+Goods.Acts+COALESCE((CurActs.Count+CurActs.Bonus)*CurActs.Coef,0))")
            else sql.append(")")
            sql.append(" AS GoodRest ")
            sql.append("FROM Goods ")
            if(vanSellingIsEnabled) {
                sql.append("  LEFT OUTER JOIN ${doc[0]} AS CurActs ON ((CurActs.Doc=?2) AND (CurActs.Good=Goods.ID)) ")
            }
            sql.append("WHERE Goods.ID=?1 ")
            // ?1 takes good.Id and ?2 takes docId, so docId is passed only when the join that uses
            // ?2 is present.
            contextDrariLix.db.rawQuery(sql.toString() ,
                if(vanSellingIsEnabled ) arrayOf(good.Id, docId) else arrayOf(good.Id)).use {
                    // Only the first row is read; if Goods has no such ID, the read throws and the
                    // catch returns zero.
                    it.moveToFirst()
                    return Countable(it.getDouble(0))
            }
        } catch (e: Exception) {
            Log.logError(e)
            return Countable(0.0)
        }
    }

    fun getRequisiteValueDescr(idRequisite: String, idValue: String): String {
        return contextDrariLix.dbParams.run {
            // The trailing empty-string row means the query always yields a row, so
            // simpleQueryForString has a value even when no ReqValues row matches.
            val sql = """
                    SELECT DESCR
                    FROM ReqValues
                    WHERE Requisite=? AND ID=?
                    
                    UNION ALL
                    
                    SELECT ''

                    LIMIT 1
                """
            // compiled statements are cached per database file and query text
            synchronized(this) {
                // The lock is the dbParams receiver of run, so binding and running the shared
                // statement happen together for callers on the same params.
                val statements = DatabaseParams.statements
                var map = statements[fileName]
                if (map == null) {
                    map = HashMap()
                    statements[fileName] = map
                }
                var statement = map[sql]
                if (statement == null) {
                    statement = Database!!.compileStatement(sql)
                    map[sql] = statement
                }
                // Binding replaces the values left on the cached statement by the previous call.
                statement.bindString(1,idRequisite)
                statement.bindString(2,idValue)
                statement.simpleQueryForString()
            }
        }?:""
    }
}
