/*
 * Key handling switched on classId. Class 0 turns hardware key presses in the order item's fields
 * into edits of the focused EditText. All four comma and dot keys insert "." and Enter calls
 * finish, which runs the activity's checks. Other ids collect key events for a
 * HiddenScannerWidget, and on Enter build a barcode from them and pass it to the external barcode
 * listener. Both branches return false, leaving the event unconsumed.
 */
package ru.pelsatro.documents

import android.view.KeyEvent
import android.view.View
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeChar
import ru.drarilix.multiversion.barcode.BarcodeSource
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbwidgets.HiddenScannerWidget
import okhttp3.internal.http.deserialize
import okhttp3.internal.http.keyEventsToString
import okhttp3.internal.http.serialize

class OrderItemKeyListener(private val owner: Any, val classId: Int) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        return when (classId) {
            0 -> {
                val activity = owner as OrderItemActivity
                // Only key-down events act, so each press edits the field once.
                if (event.action == KeyEvent.ACTION_DOWN)
                {
                    when (keyCode)
                    {
                        KeyEvent.KEYCODE_0 -> activity.appendTextToControl("0")
                        KeyEvent.KEYCODE_1 -> activity.appendTextToControl("1")
                        KeyEvent.KEYCODE_2 -> activity.appendTextToControl("2")
                        KeyEvent.KEYCODE_3 -> activity.appendTextToControl("3")
                        KeyEvent.KEYCODE_4 -> activity.appendTextToControl("4")
                        KeyEvent.KEYCODE_5 -> activity.appendTextToControl("5")
                        KeyEvent.KEYCODE_6 -> activity.appendTextToControl("6")
                        KeyEvent.KEYCODE_7 -> activity.appendTextToControl("7")
                        KeyEvent.KEYCODE_8 -> activity.appendTextToControl("8")
                        KeyEvent.KEYCODE_9 -> activity.appendTextToControl("9")
                        KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_NUMPAD_COMMA, KeyEvent.KEYCODE_NUMPAD_DOT -> activity.appendTextToControl(".")
                        KeyEvent.KEYCODE_DEL -> {
                            // Delete is sent as a down and up pair, which the focused field
                            // handles as one complete key press.
                            activity.sendKeyEventToControl(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            activity.sendKeyEventToControl(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
                        }
                        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> activity.finish()
                    }
                }
                false
            }
            else -> {
                val ctrl = owner as HiddenScannerWidget
                val keyAction = event.action
                val keyEvents = ctrl.keyEvents

                // Enter ends a scan. The buffered characters become a barcode and the buffer is
                // cleared, whether or not a barcode resulted.
                if (keyAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    val barcodeChars = keyEvents.filterIsInstance<BarcodeChar>().toTypedArray()
                    var barcodeString = ""
                    val sharedPreferences = Globals.context.getSharedPreferences("Global", 0)
                    // An exception while reading the setting is swallowed and leaves the empty
                    // default in place.
                    var fnc1: String? = ""
                    try {
                        fnc1 = sharedPreferences.getString("ExternalBarcodeScannerFnc1", "C(0029)")
                    } catch (e: Exception) { }
                    val fnc1Text = fnc1!!
                    // the FNC1 sequence from the settings is replaced by the GS character
                    val groupSeparator = BarcodeChar('\u001d')
                    if (barcodeChars.isNotEmpty()) {
                        // The FNC1 replacement works on the serialized form of the characters,
                        // which is then turned back into characters.
                        val chars = deserialize(serialize(barcodeChars).replace(fnc1Text, groupSeparator.serialize()))
                        barcodeString = keyEventsToString(chars, false).trim { it <= ' ' }
                    }
                    if (barcodeString.isNotEmpty()) {
                        // The Barcode keeps the raw buffered characters, while its string is the
                        // trimmed, replaced text.
                        val barcode = Barcode(barcodeString, barcodeChars, BarcodeSource.SCANNER)
                        ExternalBarcodeSource.listenerBarcodeExternal.onBarcodeScanned(barcode)
                    }
                    keyEvents.clear()
                }
                // Every event except Enter is buffered, both key-down and key-up, so each scanned
                // character is stored as two events.
                if (keyCode != KeyEvent.KEYCODE_ENTER) keyEvents.add(BarcodeChar(event))
                false
            }
        }
    }
}
