/*
 * On dialog dismissal, shows messages for the client of the document held in the shared state
 * reference.
 */
package ru.pelsatro.documents.pko

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import ru.belrorex.documents.PKOController

class ClientMessagesDismissListener(val owner: PKOController, val stateNew: Ref.ObjectRef<*>) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // This is read at dismissal, so the latest state is used.
        val client = (stateNew.element as PKOState54).doc.client
        (owner.activity as PKOActivity).showClientMessages(client)
    }
}
