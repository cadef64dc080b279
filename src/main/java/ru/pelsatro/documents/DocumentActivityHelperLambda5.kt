/*
 * Handles dialog button clicks, with classId choosing the action. Action 0 checks and saves the
 * current document, clears its backup and shows the collected warnings. Action 1 opens the system
 * location settings. Any other value clears the modified flag and the backup, then closes the
 * activity.
 */
package ru.pelsatro.documents

import android.content.DialogInterface
import android.content.Intent

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.Warning

class DocumentActivityHelperLambda5(val helper: DocumentActivityHelper, val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when(classId){
            0 -> {
                val context = helper.activity
                val warnings = ArrayList<Warning>()
                // A modified document has its sent message cleared, and the client is notified
                // before trySaveDoc runs.
                if (helper.isModified) {
                    helper.Doc.sentMessage = ""
                    helper.client.onDocumentChanged(false)
                }
                try {
                    // trySaveDoc fills warnings. If it throws, Save is never called and the
                    // warnings are not shown.
                    helper.client.trySaveDoc(warnings)
                } catch (e: MessageException) {
                    Log.alertError(context, e.message)
                    return
                } catch (e: Exception) {
                    Log.logError(e)
                    Log.alertError(context, e.message)
                    return
                }

                try {
                    helper.Doc.Save(false)
                    val logMessage = String.format(Globals.context.getString(R.string.msgSavingDocument), helper.Doc.descrPhotoOwner, helper.Doc.Number.toString() + " " + helper.Doc.uniqueId) + " " + helper.Doc.docIdent
                    Log.logSpecialEvent(logMessage, Log.LogLevel.DOCEDIT)
                    // The flag is reset only after Save succeeds, so a failed save leaves the
                    // document marked modified.
                    helper.isModified = false
                    helper.client.onDocumentChanged(false)
                } catch (e: MessageException) {
                    Log.alertError(context, e.message)
                    return
                }
                // The backup is cleared only after a successful save.
                helper.Doc.ClearBackup()
                var cantSend = false
                // If any warning has cantSend set, one extra msgCanNotSent warning is appended.
                for (w in warnings) {
                    if (cantSend || w.cantSend) {
                        cantSend = true
                    }
                }
                if (cantSend) {
                    val resStr = context.getString(R.string.msgCanNotSent)
                    warnings.add(Warning(resStr, true, true, true))
                }
                helper.showWarnings(warnings, DocumentActivityHelperLambda1(helper,1))
                return
            }
            1 -> {
                val gpsOptionsIntent = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                // Starts the system location settings screen with request code 0.
                helper.activity.startActivityForResult(gpsOptionsIntent,0)
                return
            }
            else -> {
                // The backup is dropped and the activity finishes without saving.
                helper.isModified=false
                helper.Doc.ClearBackup()
                helper.activity.finish()
                return
            }
        }
    }
}
