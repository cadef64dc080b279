/*
 * One listener class whose classId picks the action for a WayPointWidget. Ids 0 and 1 forward to
 * the widget's shared listener, built with id 3. Id 2 clears the widget to an empty point. Any
 * other id opens a client picker activity in Select mode, passing the current client id and the
 * widget's receiver.
 */
package ru.drarilix.multiversion

import android.content.Intent
import android.view.View
import ru.pelsatro.dbwidgets.ClientsActivity

class WayPointWidgetClickListener(
    w: WayPointWidget, classId: Int) : View.OnClickListener {

    private val classId: Int = classId
    private val widget: WayPointWidget = w

    override fun onClick(p1: View) {
        var id: String = ""
        when (classId) {
            0 ->
                widget.clickListener.onClick(p1);
            1 ->
                widget.clickListener.onClick(p1);
            2 -> {
                if (widget.get() != null) {
                    id = widget.get()!!.Id
                }
                widget.set(WayPoint(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, "", "", "", "", 0.0, 0.0));
                // The listener fires only when the id changed: clearing a point with id "17"
                // notifies it, but clearing one that is already empty does not.
                if (widget.SelectListener != null &&
                    !id.equals(widget.get()!!.Id)) {
                    widget.SelectListener!!.onSelected(widget)
                }
            } else -> {
                // Without a selection listener the tap opens nothing.
                if (widget.SelectListener != null) {
                    val newIntent = android.content.Intent()
                    var cl: Class<*>
                    // Prefer the clients list of the current database version, fall back to the bundled one
                    var st = Globals.getEditionPackage(Globals.CurrentDatabase.version)
                    // Example: version "5.4" gives "ru.pelsatro.dbwidgets.ClientsActivity".
                    try {
                        cl = Class.forName(st + ".dbwidgets.ClientsActivity")
                        newIntent.setClass(Globals.context, cl)
                    } catch (_: ClassNotFoundException) {
                        newIntent.setClass(Globals.context, ClientsActivity::class.java)
                    }
                    newIntent.action = "Select"
                    if (widget.get() == null) {
                        // An empty id is sent when nothing is selected yet.
                        newIntent.putExtra("ClientId", "");
                    } else {
                        newIntent.putExtra("ClientId", widget.get()!!.Id);
                    }
                    newIntent.putExtra("ResultReceiver", widget.receiver);
                    widget.context.startActivity(newIntent);
                }
            }
        }
    }

}
