package ru.drarilix.catalog.communication

import android.database.sqlite.SQLiteDatabase
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.DatabaseParams

/**
 * Loads the tables that follow the status line of a catalog-server answer into the seller's
 * database, reporting progress inside [progressRange].
 */
interface TableLoader {
    fun loadTables(
        lines: Iterator<String>,
        dbParams: DatabaseParams,
        db: SQLiteDatabase,
        progress: IDataExchangeActivity?,
        progressRange: ClosedFloatingPointRange<Float>,
    )
}

/**
 * The catalog server's text form: a line `#<Table>` starts a table, the next line holds its
 * tab-separated column names, then one line a row until the next `#` line or the end. `\N` is
 * NULL; `\\`, `\t`, `\n`, `\r` and a leading `\#` are escapes. Each table that comes is replaced
 * as a whole, all of them in one transaction.
 */
class TextTableLoader : TableLoader {

    override fun loadTables(
        lines: Iterator<String>,
        dbParams: DatabaseParams,
        db: SQLiteDatabase,
        progress: IDataExchangeActivity?,
        progressRange: ClosedFloatingPointRange<Float>,
    ) {
        var tables = 0
        var insert: android.database.sqlite.SQLiteStatement? = null
        var columns = 0
        var expectColumns: String? = null
        db.beginTransaction()
        try {
            for (line in lines) {
                if (line.startsWith("#")) {
                    insert?.close()
                    insert = null
                    expectColumns = line.substring(1).trim()
                    continue
                }
                val table = expectColumns
                if (table != null) {
                    val names = line.split('\t').filter { it.isNotEmpty() }
                    columns = names.size
                    db.execSQL("DELETE FROM [$table]")
                    insert = db.compileStatement(
                        "INSERT INTO [$table](" + names.joinToString(",") { "[$it]" } + ") VALUES(" +
                            names.joinToString(",") { "?" } + ")"
                    )
                    expectColumns = null
                    tables++
                    // each new table moves the progress a step nearer the end of the range
                    progress?.setProgress(progressRange.start +
                        (progressRange.endInclusive - progressRange.start) * (1f - 1f / (tables + 1)))
                    continue
                }
                val statement = insert ?: continue
                if (line.isEmpty() && columns > 1) continue
                val values = line.split('\t')
                statement.clearBindings()
                for (i in 0 until columns) {
                    val value = values.getOrNull(i)
                    if (value == null || value == "\\N") statement.bindNull(i + 1)
                    else statement.bindString(i + 1, unescape(value))
                }
                statement.executeInsert()
            }
            insert?.close()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        progress?.setProgress(progressRange.endInclusive)
    }

    private fun unescape(value: String): String {
        if (value.indexOf('\\') < 0) return value
        val sb = StringBuilder(value.length)
        var i = 0
        while (i < value.length) {
            val c = value[i]
            if (c == '\\' && i + 1 < value.length) {
                when (val n = value[i + 1]) {
                    't' -> sb.append('\t')
                    'n' -> sb.append('\n')
                    'r' -> sb.append('\r')
                    else -> sb.append(n)
                }
                i += 2
            } else {
                sb.append(c)
                i++
            }
        }
        return sb.toString()
    }
}
