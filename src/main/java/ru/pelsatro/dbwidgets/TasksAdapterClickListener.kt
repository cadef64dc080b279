/*
 * Dispatches one View click to one of several actions, chosen by the integer kind given at
 * construction. The two stored objects are cast to whatever types that action needs. Kinds 0 to 6
 * pass the click to a callback, update a widget, start an activity or emit a view holder, and any
 * other kind resets the filter widgets of a JournalFilterActivity. The casts are unchecked, so the
 * caller must pair each kind with objects of the matching types, or onClick throws
 * ClassCastException.
 */
package ru.pelsatro.dbwidgets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.material.timepicker.MaterialTimePicker
import java.util.Calendar
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbwidgets.DateTimeWidget
import ru.drarilix.multiversion.dbwidgets.ScannerWidget
import ru.drarilix.multiversion.dbwidgets.ScannerWidget.BarcodeAdapter
import ru.drarilix.multiversion.messages.MessageItemAdapter.MessageItem
import ru.drarilix.multiversion.photo.ImageHolder
import ru.drarilix.print.fr_driver.webkassa.ControlTapeAdapter
import ru.pelsatro.app.ItemButtonAdapter
import ru.belrorex.documents.JournalFilterActivity

/* Shared click handler for several screens; [kind] selects the handler,
 * [first] and [second] are the objects it works with */
class TasksAdapterClickListener(
    private val first: Any,
    private val kind: Int,
    private val second: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val adapter = first as ItemButtonAdapter
                val task = second as Task
                @Suppress("UNCHECKED_CAST")
                val gsFilter = adapter.gsFilter as (Task) -> Unit
                gsFilter.invoke(task)
            }
            1 -> {
                val widget = first as DateTimeWidget
                val picker = second as MaterialTimePicker
                // The change is made on a clone, so the Calendar returned by widget.date is not
                // modified directly. Only hour and minute come from the picker: a date of 5 March
                // 09:15 with the picker at 14:30 becomes 5 March 14:30, and the date part and
                // seconds are kept.
                val calendar = widget.date.clone() as Calendar
                calendar.set(Calendar.HOUR_OF_DAY, picker.hour)
                calendar.set(Calendar.MINUTE, picker.minute)
                widget.set(calendar.time)
                // The listener runs after set, so it sees the new date and time.
                widget.onSelectedListener?.onSelected(widget)
            }
            2 -> {
                val adapter = first as BarcodeAdapter
                val widget = second as ScannerWidget
                // The row position is read from the view tag, which must hold an Int. The string
                // at that position is removed from both the adapter and the widget's value list
                // before saveValues is called, which keeps the two lists in step.
                val item = adapter.getItem(view.tag as Int) as String
                adapter.remove(item)
                widget.value.remove(item)
                widget.saveValues()
            }
            3 -> {
                val activity = first as Activity
                val intent = second as Intent
                activity.startActivity(intent)
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val listenerItemClick = first as (MessageItem) -> Unit
                val item = second as MessageItem
                listenerItemClick.invoke(item)
            }
            5 -> {
                val holder = first as ImageHolder
                val uriPhoto = second as Uri
                holder.openPhoto.invoke(uriPhoto)
            }
            6 -> {
                val adapter = first as ControlTapeAdapter
                val holder = second as ControlTapeAdapter.ViewHolder
                val item = adapter.items[holder.adapterPosition]
                adapter.clicked.emit(holder)
            }
            else -> {
                // Reset journal filter fields
                val activity = first as JournalFilterActivity
                (activity.bindingLayout.widgetDocType as OutlinedComboBoxWidget).set(null)
                (activity.bindingLayout.widgetDate as DateWidget).set(null)
                val binding = activity.bindingLayout
                val contextDrarilix = activity.contextDrarilix
                val dbParams = contextDrarilix.dbParams
                val db = contextDrarilix.db
                // The firm filter is reset to a new Firm built with empty strings rather than to
                // null.
                val firm = Firm(dbParams, db, "", "")
                (binding.widgetFirm as FirmWidget).set(firm)
                val bindingClient = activity.bindingLayout
                val client = Client(dbParams, db)
                // The new Client gets a fresh InternalProps before it is placed in the client
                // widget.
                client._internalProps = Client.InternalProps()
                (bindingClient.widgetClient as ClientWidget).set(client)
            }
        }
    }
}
