/*
 * Answers the restore-from-backup dialog. With 0, it loads the backup document, rebinds the screen
 * and marks it modified. Otherwise, it discards the backup and sets up the screen for the current
 * document.
 */
package ru.pelsatro.documents

import android.content.DialogInterface

// Ответ на предложение восстановить документ из резервной копии
class AnketaActivityDialogListener(
    private val activity: AnketaActivity,
    private val n: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (n) {
            0 -> {
                val recId = activity.Doc.GetBackupId()
                activity.Doc = activity.Doc.docInfo.load(activity.contextDrariLix, recId) as AnketaDocument
                activity.setDoc(activity.Doc)
                activity.prepareControls(false)
                activity.setModified(true)
            }
            else -> {
                activity.Doc.ClearBackup()
                activity.prepareControls(activity.intent.action == "New")
            }
        }
    }
}
