/*
 * Dialog click listener dispatched on id. Id 1 registers a new database from an EditText's text,
 * refreshes the settings list and reports failures through Log.alertError. Any other id resumes a
 * coroutine with a PKOState54.
 */
package ru.belrorex.app

import android.content.DialogInterface
import android.widget.EditText
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import ru.drarilix.common.Log
import ru.drarilix.multiversion.communication.ServerSettingsActivity.ServerNameItem
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.DatabasesSettingsActivity
import ru.pelsatro.documents.pko.PKOState54

class ReportViewerClickListener(outer: Any, id: Int, adapter: Any) :
    DialogInterface.OnClickListener {
    val outer: Any
    val id: Int
    val adapter: Any

    /**
     * Stores the state as outer, 4 as id and the continuation as adapter, so onClick takes its
     * else branch and resumes the continuation with that state.
     */
    constructor(continuation: Continuation<PKOState54>, state: PKOState54) : this(
                state, 4, continuation)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (id) {
            1 -> {
                val item = outer as ServerNameItem
                try {
                    DatabaseParams.RegisterNewDatabase((adapter as EditText).text.toString())
                    (item.owner as DatabasesSettingsActivity).updateList()
                } catch (e: Exception) {
                    Log.alertError(item.serverName as DatabasesSettingsActivity, e)
                }
            }
            else -> (adapter as Continuation<PKOState54>).resume(outer as PKOState54)
        }
    }

    init {
        this.outer = outer
        this.id = id
        this.adapter = adapter
    }
}
