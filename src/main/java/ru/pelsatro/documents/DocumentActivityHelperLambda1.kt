/*
 * A Runnable that runs one document action chosen by classId. Case 0 saves the document in the
 * foreground and refreshes the menu, the modified state and the title. Case 2 mails a summary
 * line, asking the user to pick an address when the client has several. Case 3 opens
 * DataExchangeActivity to send the document. Case 1 and any other value finish the activity. The
 * helper supplies the document, the activity and the client, and each step reads them when run is
 * called, not at construction.
 */
package ru.pelsatro.documents

import android.content.Intent
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.util.regex.Pattern
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.manager.MailManager
import ru.drarilix.multiversion.manager.MailSendClickListener
import ru.pelsatro.communication.DataExchangeActivity

class DocumentActivityHelperLambda1 : Runnable {

    private val helper: DocumentActivityHelper
    private val classId : Int

    constructor(helper: DocumentActivityHelper, classId: Int) {
        this.helper = helper
        this.classId = classId
    }

    override fun run() {
        when(classId) {
            0 -> {
                val activity = helper.activity
                val client = helper.client
                try {
                    // backgroundSend is cleared before Save and set back to true in the catch, so
                    // after a failed save the document is again marked for background sending and
                    // stays modified.
                    helper.Doc.backgroundSend = false
                    helper.Doc.Save(false)
                    if(activity is AppCompatActivity) {
                        activity.supportInvalidateOptionsMenu()
                    }
                    client.setModified(false)
                    client.onDocumentChanged(false)
                }
                catch (e : MessageException) {
                    helper.Doc.backgroundSend = true
                    client.setModified(true)
                    client.onDocumentChanged(false)
                    Log.alertError(activity, e.message)
                    // Returning here skips updateTitle, so the title only refreshes after a
                    // successful save.
                    return
                }
                client.documentActivity.updateTitle()
            }
            1 -> {
                helper.activity.finish()
            }
            2 -> {// отправка документа по почте; при нескольких адресах клиента - выбор адреса
                // Both lines force-unwrap Globals.CurrentDatabase, so this case throws a
                // NullPointerException when no database is current.
                val params = Globals.CurrentDatabase!!
                val database = Globals.CurrentDatabase!!.Database
                val activity = helper.activity
                val ctx = DrariLixContext(activity, params, database)
                val mobiDoc = helper.Doc
                val firmName = helper.getFirmName(helper.Doc)
                // The text is the document description, the received number and the creation date
                // in server string form, joined by single spaces. The firm name is added with a
                // leading space only when getFirmName returns non-null.
                val message = ((mobiDoc.docInfo.Descr + " " + mobiDoc.ReceivedNumber ).toString()+ " "
                        +Log.DateToServerString(mobiDoc.createDate)
                        + if (firmName != null) (" $firmName") else "")
                val docClient = mobiDoc.docClient
                val extendedProperties = docClient?.internalProps
                // A null docClient gives null mails. A non-null client whose internalProps is null
                // throws at the !!. Spaces are stripped so that "a@x, b@y" becomes "a@x,b@y".
                val mailsString = if (docClient != null) extendedProperties!!.email.replace(" ", "") else null
                // Splitting "a@x,b@y" gives two entries and opens the chooser. Pattern.split drops
                // trailing empty strings, so "a@x," gives one entry and is sent directly.
                val mails = if (mailsString != null) Pattern.compile(",").split(mailsString) else null
                // A null result or a single address skips the chooser and goes straight to
                // MailManager.sentMessage.
                if (mails == null || mails.size < 2) {
                    MailManager.sentMessage(ctx, mails, message)
                } else {
                    val lv = ListView(activity)
                    lv.setPadding(15, 15, 15, 0)
                    lv.divider = null
                    val mailAdapter = MailManager.MailAdapter()
                    // The first address starts preselected, so pressing OK without a choice uses
                    // mails[0].
                    mailAdapter.selectPosition = 0
                    mailAdapter.items = mails.asList()
                    mailAdapter.context = activity
                    lv.adapter = mailAdapter
                    val dlg : AlertDialog.Builder = AlertDialog.Builder(activity)
                    dlg.setTitle(R.string.select_recipient_address)
                    dlg.setView(lv)
                    // The OK listener gets the adapter itself, so it acts on whatever position is
                    // selected when the button is pressed. Cancel has a null listener and only
                    // closes the dialog.
                    dlg.setPositiveButton(R.string.ok, MailSendClickListener(ctx, mailAdapter, message))
                    dlg.setNegativeButton(R.string.cancel, null)
                    dlg.show()
                }
            }
            3 -> {
                val intent = Intent()
                intent.setClass(Globals.context, DataExchangeActivity::class.java)
                intent.action = "SendDocument"
                // The document is identified by its Number and its runtime class name. The result
                // comes back to the activity under request code 4.
                intent.putExtra("DocID", helper.Doc.Number)
                intent.putExtra("DocClass", helper.Doc.javaClass.name)
                helper.activity.startActivityForResult(intent, 4)
            }
            else -> {
                helper.activity.finish()
            }
        }
    }
}
