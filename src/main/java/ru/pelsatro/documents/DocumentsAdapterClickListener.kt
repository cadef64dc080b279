/*
 * Turns a view click into an action on the adapter it was built with, chosen by classId. The
 * adapter passed in must be the type that classId selects, or the cast in onClick throws
 * ClassCastException, and position must be a valid index into that adapter's data.
 */
package ru.pelsatro.documents

import android.view.View
import android.widget.ListAdapter

import ru.drarilix.multiversion.manager.MailManager

// classId 0: click on a document row, otherwise: selection in a mail list
class DocumentsAdapterClickListener(val adapter: ListAdapter, val position:Int,val classId: Int) :View.OnClickListener{
    override fun onClick(v: View?) {
        if (this.classId==0){
            val documentsAdapter=this.adapter as DocumentsAdapter
            val item=documentsAdapter.items[this.position]
            documentsAdapter.onClick(item)
        }
        else{
            val mailAdapter=this.adapter as MailManager.MailAdapter
            mailAdapter.selectPosition=this.position
            mailAdapter.notifyDataSetChanged()
        }
    }
}
