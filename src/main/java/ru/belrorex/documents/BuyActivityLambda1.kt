/*
 * A single function object stands in for several screens' callbacks. The constructor fixes the
 * activity and a numeric branch, and each call casts both the activity and the incoming value to
 * the types that branch expects. Branch 0 stores a storage on the buy document, branches 1 to 3
 * open the message item screen, and any other number writes the task report text. A mismatched
 * activity or value type throws when the callback is invoked, not when it is constructed.
 */
package ru.belrorex.documents

import android.content.Intent

import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.messages.MessageItemActivity
import ru.drarilix.multiversion.messages.MessageItemAdapter
import ru.drarilix.multiversion.messages.MessageListActivity
import ru.pelsatro.dbwidgets.ClientActivity
import ru.pelsatro.dbwidgets.GoodActivity
import ru.pelsatro.documents.TaskReportActivity

// Shared callback; classId selects which screen's handler runs
class BuyActivityLambda1(private val activity: DrariLixMaterialActivity, private val classId: Int) : (Any?) -> Unit {
    /**
     * Every branch casts the value to a non-null type, so a null value is rejected by the cast
     * whichever branch runs.
     */
    override fun invoke(value: Any?) {
        when (classId) {
            // Storage chosen for the buy document
            0 -> ((activity as BuyActivity).Doc as BuyDocument55).storage = value as Storage
            // Open the clicked message
            1 -> (activity as MessageListActivity).startActivity(
                Intent().setClass(
                    Globals.context,
                    MessageItemActivity::class.java
                ).putExtra("ID", (value as MessageItemAdapter.MessageItem).id)
            )
            // Same intent as branch 1, started from a client screen: the Intent targets
            // MessageItemActivity against Globals.context, and the ID extra carries the message
            // item's id.
            2 -> (activity as ClientActivity).startActivity(
                Intent().setClass(
                    Globals.context,
                    MessageItemActivity::class.java
                ).putExtra("ID", (value as MessageItemAdapter.MessageItem).id)
            )
            // The goods screen variant of the same message-opening intent.
            3 -> (activity as GoodActivity).startActivity(
                Intent().setClass(
                    Globals.context,
                    MessageItemActivity::class.java
                ).putExtra("ID", (value as MessageItemAdapter.MessageItem).id)
            )
            // Report text entered for the task
            else -> (activity as TaskReportActivity).Doc.Report = value as String
        }
    }
}
