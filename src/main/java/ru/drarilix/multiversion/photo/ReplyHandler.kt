/*
 * A Handler whose behaviour depends on which constructor built it. In mode 0 it collects barcodes
 * from messages 2 and 3. For message 1 it checks the toast text against the head of a queue of
 * expected messages. In mode 1 message 0 finishes the activity, message 1 shows a toast, and
 * messages 2 and 3 append barcodes to the popup's mTmpDisplayFrame list. barcodesResult and
 * messagesRest hold different types in each mode.
 */
package ru.drarilix.multiversion.photo

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.widget.Toast
import androidx.appcompat.widget.AppTooltipPopup as TooltipPopup
import ru.drarilix.common.Log

class ReplyHandler : Handler {

    /**
     * 0 when built from a collection, 1 when built from an activity and popup. It decides which
     * casts handleMessage applies.
     */
    private val classId: Int;
    val barcodesResult: Any;
    val messagesRest: Any;

    constructor(messagesRest: MutableCollection<String>) : super() {
        classId = 0;
        barcodesResult = ArrayList<String>()
        // toMutableList copies the expected messages, so removals never touch the caller's
        // collection.
        this.messagesRest = messagesRest.toMutableList()
    }

    constructor(activity: Activity, contextBarcode: TooltipPopup) : super() {
        classId = 1;
        this.barcodesResult = activity;
        this.messagesRest = contextBarcode;
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        when (classId) {
            0 -> {
                val message = msg
                when (message.what) {
                    // The "Barcode" extra must be present, since a missing value throws at !!.
                    2 -> (barcodesResult as ArrayList<String>)!!.add(message.data.getString("Barcode")!!)
                    3 -> (barcodesResult as ArrayList<String>)!!.add(message.data.getString("Barcode")!!)
                    // An empty expected list ignores the toast. With ["A","B"], toast "A" leaves
                    // ["B"]; toast "C" sets isFoundUnknownMessage and leaves the list unchanged.
                    1 -> {
                        message.data.getString("Toast")
                            .also { Log.trace(it) }
                            .let { has -> (messagesRest as MutableList<String>)
                                .takeIf { it.isNotEmpty() }
                                ?.let {
                                    if(has == it.first()) { it.removeAt(0) }
                                    else { CameraActivityMocked.isFoundUnknownMessage = true }
                                } }
                    }
                }
            }

            else -> {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> (barcodesResult as Activity).finish()
                    1 -> Toast.makeText(
                        (barcodesResult as Activity),
                        msg.data.getString(
                            "Toast"
                        ), Toast.LENGTH_SHORT
                    ).show()
                    2 -> ((messagesRest as TooltipPopup).mTmpDisplayFrame as ArrayList<String>).add(
                        msg.data.getString(
                            "Barcode"
                        )!!
                    )
                    3 -> ((messagesRest as TooltipPopup).mTmpDisplayFrame as ArrayList<String>).add(
                        msg.data.getString(
                            "Barcode"
                        )!!
                    )
                }
            }
        }
    }
}
