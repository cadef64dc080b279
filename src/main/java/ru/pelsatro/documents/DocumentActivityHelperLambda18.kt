/*
 * A Runnable with three actions chosen by classId. Case 0 saves the document for background
 * sending and closes the activity. Case 1 schedules the mail step of DocumentActivityHelperLambda1
 * and clears the helper's printer. Case 2 shows the soft keyboard for a View. The View constructor
 * always sets classId 2 and flag false. The helper constructor takes both values from the caller,
 * and the branches cast target to the type they expect.
 */
package ru.pelsatro.documents

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException

class DocumentActivityHelperLambda18 : Runnable {

    private val flag: Boolean
    private val target: Any
    private val classId : Int

    constructor(activity: View) {
        this.flag = false
        this.target = activity
        this.classId = 2
    }

    constructor(flag: Boolean, helper: DocumentActivityHelper, classId: Int) {
        this.target = helper
        this.flag = flag
        this.classId = classId
    }

    override fun run() {
        when(classId) {
            0 -> {
                val helper = this.target as DocumentActivityHelper
                val activity = helper.activity
                val client = helper.client
                if (!flag) {
                    try {
                        // The activity finishes only if Save succeeds. On MessageException it
                        // stays open, with backgroundSend reset to false and the document still
                        // modified.
                        helper.Doc.sentMessage = ""
                        helper.Doc.backgroundSend = true
                        helper.Doc.Save(false)
                        client.setModified(false)
                        client.onDocumentChanged(false)
                        activity.finish()
                    } catch (e: MessageException) {
                        helper.Doc.backgroundSend = false
                        client.setModified(true)
                        client.onDocumentChanged(false)
                        Log.alertError(activity, e.message)
                    }

                }
            }
            1 -> {
                val helper = this.target as DocumentActivityHelper
                if(!flag) {
                    val mainHandler = Handler(Looper.getMainLooper())
                    // The mail step builds a ListView and an AlertDialog, so it is posted to the
                    // main looper, where Android requires views to be created.
                    mainHandler.post(DocumentActivityHelperLambda1(helper, 2))
                }

                // docPrinter is cleared whatever the flag is.
                helper.docPrinter = null
            }
            else -> {//2
                val activity = this.target as View
                // Objects built with the View constructor have flag false, so they skip the insets
                // controller and use InputMethodManager.
                if (flag) {
                    val controller = ViewCompat.getWindowInsetsController(activity)
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                // fall back to InputMethodManager when no insets controller is used
                val service = ContextCompat.getSystemService(activity.context, InputMethodManager::class.java)
                // The !! throws if the context returns no InputMethodManager. SHOW_IMPLICIT asks
                // for the keyboard without forcing it.
                service!!.showSoftInput(activity, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
