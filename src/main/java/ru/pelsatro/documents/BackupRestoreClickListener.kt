/*
 * Handles a button of the backup-restore dialog for BuyActivity: classId 0 restores the backed-up
 * document, and any other classId discards the backup and rebuilds the widgets.
 */
package ru.pelsatro.documents

import android.content.DialogInterface

internal class BackupRestoreClickListener(private val activity: BuyActivity, private val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (classId) {
            0 -> {
                val i = activity.Doc!!.GetBackupId()
                // The loaded object is cast to BuyDocument54, so a loader that returns another
                // type throws ClassCastException; after the restore the document is marked
                // modified.
                activity.Doc = activity.Doc!!.docInfo.load(activity.contextDrariLix, i) as BuyDocument54
                activity.Doc = activity.Doc
                activity.prepareWidgets(false)
                activity.setModified(true)
            }
            else -> {
                activity.Doc!!.ClearBackup()
                activity.prepareWidgets(activity.intent.action == "New")
            }
        }
    }
}
