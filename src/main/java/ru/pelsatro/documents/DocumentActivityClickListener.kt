/*
 * Handles the document screen's send-button clicks, choosing the action from the kind given at
 * construction. Kind 0 hands off to the helper. The other kinds first save through the client,
 * which reaches the activity's overridable trySaveDoc, then show any warnings and continue in the
 * warnings callback. Kind 1 queues the document for background sending and closes the screen; kind
 * 2 and any other value start a foreground send.
 */
package ru.pelsatro.documents

import android.view.View

import java.util.ArrayList

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.documents.Warning

/**
 * kind is fixed for each instance; DocumentActivity creates one instance per button with 0, 1 and
 * 2.
 */
class DocumentActivityClickListener(val documentActivity: DocumentActivity,
                                    private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> documentActivity.helper.onSendClick()
            1 -> {
                val helper = documentActivity.helper
                val sent = helper.Doc.Sent
                val activity = helper.activity

                // An already sent document is not queued again; the else branch only reports it.
                if (!sent) {
                    val warnings = ArrayList<Warning>()

                    try {
                        helper.client.trySaveDoc(warnings)
                    } catch (e: MessageException) {
                        Log.alertError(activity, e.message)
                        return

                    } catch (e: Exception) {
                        Log.logError(e)
                        Log.alertError(activity, e.message)
                        return
                    }

                    // Becomes true when any warning blocks sending, and the loop stops at the
                    // first such warning.
                    var cantSend = false

                    for (warning in warnings) {
                        if (cantSend || warning.cantSend) {
                            cantSend = true
                            break
                        }
                    }
                    // A blocking warning adds a final cannot-send entry, and the callback below
                    // then does nothing.
                    if (cantSend) {
                        warnings.add(Warning(activity.getString(R.string.msgCanNotSent), false, false, false))
                    }

                    helper.showWarnings(warnings) {
                        if (!cantSend) {
                            helper.client.setModified(true)
                            helper.client.onDocumentChanged(false)

                            // The background flag and empty message are set before the save, so
                            // the document is stored queued (its backup copy goes) before the
                            // sender starts and the screen closes. A refused save (an empty
                            // document) writes nothing and leaves the document unqueued.
                            helper.Doc.backgroundSend = true
                            helper.Doc.sentMessage = ""
                            try {
                                helper.Doc.Save(false)
                                helper.Doc.ClearBackup()
                            } catch (e: MessageException) {
                                helper.Doc.backgroundSend = false
                                Log.alertError(activity, e.message)
                                return@showWarnings
                            }

                            // sender!! throws when the helper has no sender. The sender starts
                            // only after the queued state is stored.
                            helper.sender!!.startBackgroundSend()

                            helper.updateSendButtons()
                            helper.activity.finish()
                        }
                    }
                } else {
                    Log.alertError(activity,
                            activity.getString(R.string.msgDocAlreadySent))
                }
            }
            else -> {
                val helper = documentActivity.helper
                val sent = helper.Doc.Sent
                val activity = helper.activity

                if (sent) {
                    Log.alertError(activity,
                            activity.getString(R.string.msgDocAlreadySent))
                } else {
                    val warnings = java.util.ArrayList<Warning>()

                    try {
                        helper.client.trySaveDoc(warnings)
                    } catch (e: MessageException) {
                        Log.alertError(activity, e.message)
                        return

                    } catch (e: Exception) {
                        Log.logError(e)
                        Log.alertError(activity, e.message)
                        return
                    }

                    helper.showWarnings(warnings) {
                        // Foreground sending starts only when no warning blocks it. Unlike kind 1,
                        // no extra warning is added and the screen stays open.
                        if (warnings.none { it.cantSend }) {
                            helper.sender!!.startSend()
                        }
                    }
                }
            }
        }
    }
}
