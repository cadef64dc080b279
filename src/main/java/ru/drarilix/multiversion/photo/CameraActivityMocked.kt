/*
 * Replaces camera scanning with scripted input for tests. It takes barcodes and expected messages
 * from the launching intent and sends each barcode to the supplied messenger, with replies routed
 * to a ReplyHandler. After a fixed delay it returns the handler's barcode results as "SCAN_RESULT"
 * with RESULT_OK and finishes.
 */
package ru.drarilix.multiversion.photo

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraActivityMocked : AppCompatActivity() {
    companion object {
        @JvmField
        var isFoundUnknownMessage = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws NullPointerException if the intent has no "TestMessages" extra; a missing
        // "TestBarcodes" extra is instead treated as an empty array.
        val messages = intent.getStringArrayExtra("TestMessages")!!.toMutableList()
        val replyHandler = ReplyHandler(messages)
        // Reset on every launch, so a value left from an earlier run does not carry into this one.
        isFoundUnknownMessage = false
        val replyMessenger = Messenger(replyHandler)

        val barcodeMessenger = intent.getParcelableExtra<Messenger>("BarcodeMessenger")
        val barcodes = intent.getStringArrayExtra("TestBarcodes") ?: arrayOf()
        for (barcode in barcodes) {
            val message = Message()
            message.what = 0
            message.data.putString("Barcode", barcode)
            message.replyTo = replyMessenger
            // If no messenger was passed, nothing is sent, but the activity still finishes after
            // the delay.
            barcodeMessenger?.send(message)
        }
        lifecycleScope.launch {
            // The fixed 500 ms wait is the only window for replies to reach replyHandler before
            // the results are read.
            delay(500)
            withContext(Dispatchers.Main) {
                if (isFoundUnknownMessage) {
                }
                if ((replyHandler.messagesRest as List<*>).isEmpty()) {
                    if (isFoundUnknownMessage) {

                    }
                }

                val data = Intent()
                data.putExtra("SCAN_RESULT", (replyHandler.barcodesResult as ArrayList<String>).toTypedArray())
                this@CameraActivityMocked.setResult(RESULT_OK, data)
                finish()
            }
        }
    }
}
