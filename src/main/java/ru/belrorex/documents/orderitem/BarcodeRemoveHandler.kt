/*
 * Processes scanned barcodes for removal: a message with what 0 and a "Barcode" string is passed,
 * with the good and the current state, to removeLabel. The new state it returns replaces the
 * field, so the next message starts from it. Replies go to the sender's replyTo in order: what 1
 * with a "Toast" text, what 3 with the barcode when accepted, and what 0 once the result reports
 * completion.
 */
package ru.belrorex.documents.orderitem

import android.os.Handler
import android.os.Looper
import android.os.Message
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeState
import ru.drarilix.multiversion.dbobjects.Good
import ru.pelsatro.documents.orderitem.OrderItemUtils

/**
 * Обработчик удаления отсканированной этикетки.
 * classId == 1 - обработчик на главном потоке, иначе - на потоке, в котором он создан.
 * classId == 0 - метка удаляется через removeLabel этого пакета, иначе - через OrderItemUtils.
 */
class BarcodeRemoveHandler(val good: Good, var state: BarcodeState?, val classId:Int = 0) : Handler(when(classId) {
                                                                                                 /**
                                                                                                  * classId 1 uses the main looper; otherwise the
                                                                                                  * creating thread must already have a looper, or the
                                                                                                  * !! throws.
                                                                                                  */
                                                                                                 1 -> Looper.getMainLooper()
                                                                                                else -> Looper.myLooper()!!}) {
    override fun handleMessage(msg: Message) {
        // The two branches are identical, so classId affects only which looper is used.
        when(classId) {
            0 -> {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    val barcode = msg.data.getString("Barcode")
                    if (barcode != null) {
                        // A null state throws here, so it must be set before the first message;
                        // unlike adding, no label-check flag is passed.
                        val (newState, result) = removeLabel(good, state!!, barcode)
                        state = newState
                        if(result.msg != null) {
                            msg.replyTo.send(Message().apply { what = 1; data.putString("Toast", result.msg)})
                        }
                        if(result.labelAccepted) {
                            // what 3, not the 2 sent when adding, marks the echoed barcode as
                            // removed.
                            msg.replyTo.send(Message().apply { what = 3; data.putString("Barcode", barcode)})
                        }
                        if(result.isCompleted) {
                            msg.replyTo.send(Message().apply { what = 0 })
                        }
                    }
                }
            }
            else -> {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    val barcode = msg.data.getString("Barcode")
                    if (barcode != null) {
                        val (newState, result) = removeLabel(good, state!!, barcode)
                        state = newState
                        if(result.msg != null) {
                            msg.replyTo.send(Message().apply { what = 1; data.putString("Toast", result.msg)})
                        }
                        if(result.labelAccepted) {
                            msg.replyTo.send(Message().apply { what = 3; data.putString("Barcode", barcode)})
                        }
                        if(result.isCompleted) {
                            msg.replyTo.send(Message().apply { what = 0 })
                        }
                    }
                }
            }
        }
    }
}
