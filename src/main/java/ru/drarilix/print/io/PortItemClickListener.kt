/*
 * On a dialog click, copies the EditText into the activity: classId 0 sets the port, any other
 * classId sets the address.
 */
package ru.drarilix.print.io

import android.content.DialogInterface
import android.widget.EditText

class PortItemClickListener(private val activity: WiFiInterfaceSettingsActivity, private val text: EditText, private val classId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> try {
                // Text that does not parse as an Int throws and is ignored, so port keeps its
                // earlier value.
                activity.port = (text.getText().toString()).toInt()
            } catch (e: Exception) {
            }
            else -> activity.address = text.getText().toString()
        }
    }
}
