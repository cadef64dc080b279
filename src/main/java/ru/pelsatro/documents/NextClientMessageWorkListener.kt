/*
 * When a client message dialog is dismissed, shows the message at the next index for the same
 * client, passing restWork along.
 */
package ru.pelsatro.documents

import android.content.DialogInterface

import ru.drarilix.multiversion.dbobjects.Client

class NextClientMessageWorkListener(val helper: DocumentActivityHelper, val client: Client?, val index: Int, val restWork: Runnable) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        helper.showClientMessages(client, index + 1, restWork)
    }
}
