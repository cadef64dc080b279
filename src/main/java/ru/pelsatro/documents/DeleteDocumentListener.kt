/*
 * Handles the confirm button of the journal's delete dialog. It loads the document by id through
 * its DocInfo, deletes it, and then has the JournalActivity reload its list.
 */
package ru.pelsatro.documents

import android.content.DialogInterface
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext

class DeleteDocumentListener(private val info: DocInfo?, private val activity: DrariLixMaterialActivity, private val id: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Errors that carry a user message get an alert. Other failures, including a null info,
        // are only logged, and the list refresh below runs either way.
        try {
            (info!!.load(DrariLixContext(activity, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database), id)).Delete(false)
        } catch (e: MessageException) {
            Log.alertError(activity, e.message)
        } catch (e: Exception) {
            Log.logError(e)
        }
        (activity as JournalActivity).updateData()
    }
}
