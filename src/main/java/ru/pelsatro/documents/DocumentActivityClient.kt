/*
 * Forwards widget and helper callbacks to the DocumentActivity that owns it, so they reach that
 * activity's open methods and any subclass overrides.
 */
package ru.pelsatro.documents

import android.view.View

import java.util.ArrayList

import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.documents.Warning

class DocumentActivityClient(val documentActivity: DocumentActivity) : OnSelectedListener {

    fun onDocumentChanged(reqTableChanged: Boolean) {
        documentActivity.onDocumentChanged(reqTableChanged)
    }

    override fun onSelected(view: View?) {
        // Goes straight to the helper and bypasses DocumentActivity.setModified, so an override of
        // that method does not run for selections.
        documentActivity.helper.setModified(true)
    }

    fun setModified(modified: Boolean) {
        documentActivity.setModified(modified)
    }

    @Throws(MessageException::class)
    fun trySaveDoc(warnings: ArrayList<Warning>) {
        // Exceptions from the activity's trySaveDoc reach the caller unchanged.
        documentActivity.trySaveDoc(warnings)
    }
}
