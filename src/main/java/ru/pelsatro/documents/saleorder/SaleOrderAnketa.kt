/*
 * Fragment for the questionnaire tab of a sale order, which shows the form linked to the document
 * and holds the answers. onCreateView inflates the layout and makes every widget change trigger a
 * save attempt on the owning activity. render loads the form body from the Forms table and fills
 * in the stored answers only when the state reports a change. onPause and trySaveDoc write the
 * serialized answers back into the document, and trySaveDoc also turns missing required fields
 * into warnings.
 */
package ru.pelsatro.documents.saleorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost

import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.util.ArrayList

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.dbwidgets.AnketaWidget

open class SaleOrderAnketa : SaleOrderFragment() {
    lateinit var viewRoot: View
    lateinit var activity: SaleOrderActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View {
        activity = getActivity() as SaleOrderActivity
        viewRoot = inflater.inflate(R.layout.order_anketa_54, container, false)
        val answer = viewRoot.findViewById<AnketaWidget>(R.id.anketaMain)
        // Each edit in the questionnaire immediately calls the activity's trySaveDocument with
        // false.
        answer.setOnSomethingChanged { activity.trySaveDocument(false) }
        return viewRoot
    }

    override fun onPause() {
        super.onPause()
        // Serializing on pause keeps the answers in the document even if the fragment is torn down
        // before an explicit save.
        activity.findViewById<AnketaWidget>(R.id.anketaMain).apply {
            activity.mState!!.doc.formAnswer = serialize()
        }
    }

    override fun render() {
        // If the widget is not yet in the activity's view tree, render does nothing at all,
        // including the enabled-state update at the end.
        val answer = activity.findViewById<AnketaWidget>(R.id.anketaMain) ?: return
        with(activity.mState!!) {
            // The form is rebuilt only when the state flags the questionnaire as changed;
            // setAnketaChanged is then called once the reload branch finishes, whatever its
            // outcome.
            if (isAnketaChanged) {
                doc.run {
                    // The tab at index 3 is hidden when the document names no form or the form row
                    // is missing or has an empty body.
                    val anketaTab = activity
                        .findViewById<TabHost>(android.R.id.tabhost).tabWidget
                        .getChildTabViewAt(3)
                    if (clientAnketaForm.isNullOrEmpty()) {
                        anketaTab.visibility = View.GONE
                    } else {
                        var form = ""
                        // Only the first matching row is used, and the cursor is closed right
                        // after reading it.
                        activity.db!!.rawQuery(
                            "SELECT Body FROM Forms WHERE ID=?",
                            arrayOf(clientAnketaForm)
                        ).apply {
                            if (moveToNext()) form = getString(0)
                            close()
                        }
                        if (form.isEmpty()) {
                            anketaTab.visibility = View.GONE
                        } else {
                            anketaTab.visibility = View.VISIBLE
                            val answer = viewRoot.findViewById<AnketaWidget>(R.id.anketaMain)
                            var inputStream: ByteArrayInputStream? = null
                            try {
                                // If the UTF-8 conversion throws, the error is logged and
                                // inputStream stays null, which is then passed to loadForm.
                                inputStream = ByteArrayInputStream(form.toByteArray(Charsets.UTF_8))
                            } catch (e: UnsupportedEncodingException) {
                                Log.logError(e)
                            }
                            try {
                                // clientAnketaForm was already checked as non-empty, so the
                                // document's client is always passed here; a MessageException is
                                // shown as an alert and the stored answers are still loaded.
                                answer.loadForm(
                                    inputStream,
                                    if (clientAnketaForm != null) client else null
                                )
                            } catch (e: MessageException) {
                                Log.alertError(activity, e)
                            }
                            answer.load(formAnswer)
                        }
                    }
                }
                setAnketaChanged()
            }
        }
        // Input is enabled only while the document reports itself as editable.
        answer.isEnabled = activity.mState!!.doc.Editable()
    }

    override fun trySaveDoc(problems: ArrayList<Warning>) {
        // Documents without a questionnaire form skip both validation and saving of answers.
        if (activity.mState!!.doc.clientAnketaForm.isNullOrEmpty()) return
        val answer = activity.findViewById<AnketaWidget>(R.id.anketaMain)
        try {
            answer.checkRequiredFields()
        } catch (e: MessageException) {
            // A failed required-field check becomes a warning carrying the exception message, or
            // an empty string if there is none; the answers are still serialized below.
            problems.add(Warning(e.message ?: "", true, true, true))
        }

        activity.mState!!.doc.formAnswer = answer.serialize()
    }

}
