/*
 * Runs a client location check before delegating a client change to the parent controller, and
 * always hands back a PKOState55Parcelable: rebuilt from the unchanged state if the check throws,
 * or from the parent's result otherwise.
 */
package ru.belrorex.documents.pko

import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.dbobjects.Client
import ru.pelsatro.documents.DocumentActivity
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.pko.PKOState54
import ru.belrorex.documents.PKOController

class PKOController55 (activity: PKOActivity) : PKOController(activity) {
    override fun changeClient(state: PKOState54, client: Client): PKOState55Parcelable {
        // Requires host to be a PKOActivity; otherwise this cast throws.
        val activity: DocumentActivity = host as PKOActivity
        try {
            activity.checkClientLocation(client)
        } catch (e: MessageException) {
            Log.alertError(activity, e)
            // Client location rejected: keep the current state unchanged
            return PKOState55Parcelable(state.doc as PKODocument55Parcelable, state.aboutClient, state.errorSum, state.isModified)
        }
        // Reached only after the check passes; the result's doc must be a PKODocument55Parcelable
        // for the conversion below.
        val state1 = super.changeClient(state, client)
        return PKOState55Parcelable(state1.doc as PKODocument55Parcelable, state1.aboutClient, state1.errorSum, state1.isModified)
    }
}
