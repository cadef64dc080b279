/*
 * Receives scanned barcodes as messages and applies each one to a running scan state for one good,
 * replying to the sender. A message with what 0 carries the code under "Barcode"; addLabel turns
 * the good, the current state, the code and checkLabels into a new state plus a result. The new
 * state replaces the field, so the next scan builds on it. Replies go to the incoming message's
 * replyTo.
 */
package ru.belrorex.documents.orderitem

import android.os.Handler
import android.os.Looper
import android.os.Message
import ru.drarilix.multiversion.barcode.BarcodeUtils.BarcodeState
import ru.drarilix.multiversion.dbobjects.Good
import ru.pelsatro.documents.orderitem.OrderItemUtils

/**
 * Обработчик добавления отсканированной этикетки.
 * classId == 1 - обработчик на главном потоке, иначе - на потоке, в котором он создан.
 * classId == 0 - метка добавляется через addLabel этого пакета, иначе - через OrderItemUtils.
 * @param checkLabels передаётся в addLabel и включает проверку этикеток.
 */
class BarcodeAddHandler(val good: Good, var state: BarcodeState?, val checkLabels: Boolean, val classId:Int = 0)  : Handler(when(classId) {
                                                                                                          /**
                                                                                                           * With classId 1 messages run on the main thread;
                                                                                                           * any other value binds to the constructing thread's
                                                                                                           * looper, and the !! throws if that thread has none.
                                                                                                           */
                                                                                                          1 -> Looper.getMainLooper()
                                                                                                          else -> Looper.myLooper()!!
                                                                                                        }) {

    override fun handleMessage(msg: Message) {
        // Both branches run the same steps, so classId changes only the looper, not how a scan is
        // processed.
        when(classId) {
            0 -> {
                super.handleMessage(msg)
                // Any other what value, or a message with no "Barcode" string, is ignored and
                // leaves state unchanged.
                if (msg.what == 0) {
                    val barcode = msg.data.getString("Barcode")
                    if (barcode != null) {
                        // state must be assigned before the first scan; a null state throws here.
                        val resultPair = addLabel(good, state!!, barcode, checkLabels)
                        state = resultPair.first
                        with(resultPair.second) {
                            // Inside with, the bare name msg still means the incoming Message
                            // parameter, so the result's text is reached through this or
                            // this@with.
                            if(this.msg != null) {
                                msg.replyTo.send(Message().apply { what = 1; data.putString("Toast", this@with.msg)})
                            }
                            // One scan can send up to three replies in this order: what 1 with a
                            // "Toast" text, then what 2 echoing the accepted barcode, then what 0
                            // once scanning is complete.
                            if(labelAccepted) {
                                msg.replyTo.send(Message().apply { what = 2; data.putString("Barcode", barcode)})
                            }
                            if(isCompleted) {
                                msg.replyTo.send(Message().apply { what = 0 })
                            }
                        }
                    }
                }
            }
            else -> {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    val barcode = msg.data.getString("Barcode")
                    if (barcode != null) {
                        val resultPair = addLabel(good, state!!, barcode, checkLabels)
                        state = resultPair.first
                        with(resultPair.second) {
                            if(this.msg != null) {
                                msg.replyTo.send(Message().apply { what = 1; data.putString("Toast", this@with.msg)})
                            }
                            if(labelAccepted) {
                                msg.replyTo.send(Message().apply { what = 2; data.putString("Barcode", barcode)})
                            }
                            if(isCompleted) {
                                msg.replyTo.send(Message().apply { what = 0 })
                            }
                        }
                    }
                }
            }
        }
    }
}
