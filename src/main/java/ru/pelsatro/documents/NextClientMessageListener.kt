/*
 * When a dialog is dismissed, asks the helper to show the given client's messages at index + 1.
 */
package ru.pelsatro.documents

import android.content.DialogInterface
import ru.drarilix.multiversion.dbobjects.Client

class NextClientMessageListener : DialogInterface.OnDismissListener {
    private val helper: DocumentActivityHelper
    private val client: Client
    private val index: Int

    constructor(helper: DocumentActivityHelper, client: Client, index : Int) {
        this.helper = helper
        this.client = client
        this.index = index
    }
    override fun onDismiss(dialog: DialogInterface) {
        helper.showClientMessages(client, index + 1)
    }
}
