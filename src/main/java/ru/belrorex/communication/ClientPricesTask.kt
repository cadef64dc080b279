/*
 * Replaces the stored price rows for one client and contract with tab-separated lines read from
 * the connection, all in one database transaction. On success it prints an OK line and runs
 * onSuccess; an IOException goes to onError instead.
 */
package ru.belrorex.communication

import android.database.sqlite.SQLiteStatement
import java.io.IOException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals

class ClientPricesTask(
        private val exchange: DataExchange,
        private val clientId: String,
        private val contractId: String,
        private val comm: Communication,
        private val statement: SQLiteStatement,
        private val onError: ExceptionListener,
        private val onSuccess: Runnable
): Runnable {
    override fun run() {
        try {
            exchange.drarilixContext.db.beginTransaction()
            try {
                exchange.drarilixContext.db.execSQL("DELETE FROM ClientPrices WHERE Client=? AND Contract=?", arrayOf(clientId, contractId))
                while (true) {
                    val sLine: String = comm.ReceiveString()
                    // An empty line ends the list; the delete and inserts commit only after it
                    // arrives.
                    if (sLine.length <= 0)
                        break
                    // Each line needs at least two tab fields: "A\tB" binds A to parameter 3 and B
                    // to 4, and extra fields are ignored.
                    sLine.split("\t").toTypedArray().let {
                        statement.bindString(3, it[0])
                        statement.bindString(4, it[1])
                        statement.execute()
                    }
                }
                exchange.drarilixContext.db.setTransactionSuccessful()
            } finally {
                exchange.drarilixContext.db.endTransaction()
            }
            exchange.Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
        } catch (e: IOException) {
            // The transaction was ended without success, so the delete is rolled back and
            // onSuccess is skipped.
            onError.accept(e)
            return
        } finally {
            // Closes the caller's statement on every path, so it can't be reused.
            statement.close()
        }
        onSuccess.run()
    }
}
