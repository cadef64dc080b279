/*
 * Builds a list of the tasks due on a given date, grouped by client, and shows each group as a
 * collapsible row with a popup menu. The constructor does all loading once: it collects client ids
 * from today's photo file names, queries the open tasks, and fills `groups`. `getView` then
 * renders one group per row. Taps on a row go to `onClientClicked`, which flips the group's flag,
 * updates the shared `expanded` set and persists it. Menu and task taps are passed to the two
 * callbacks.
 */
package ru.pelsatro.dbwidgets


import ru.drarilix.multiversion.dbobjects.Client
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.tracing.AppTrace as Trace

import com.google.android.material.divider.MaterialDivider
import com.huawei.hms.push.AgentSettings

import java.util.Calendar
import java.util.Date
import java.util.Formatter

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.pelsatro.app.ItemButtonAdapter

class TaskAdapter(
    val context: Context,
    val date: Date,
    val onMenuItemClicked: (ClientTasks, MenuItem) -> Unit,
    val onTaskClicked: (Task) -> Unit
) : BaseAdapter() {

    /**
     * Ids of the clients whose groups start unfolded, read from a tab-separated preference. With
     * no current database this is an empty set, and a failing read counts as an empty string.
     */
    var expanded : Set<String> = Globals.CurrentDatabase?.let { db ->
        try {
            db.Preferences.getString("UnfoldedTasks", "")
        } catch (_: Exception) {
            ""
        }?.split("\t")?.toSet()
    } ?: setOf()
    val groups = ArrayList<ClientTasks>()
    /**
     * Read on the first `getView` call, so `Globals.CurrentDatabase` must be non-null by then.
     * Only the exact value "1" turns the time prefix on.
     */
    private val isShowTime by lazy {
        AgentSettings.getRight(Globals.CurrentDatabase!!.Database, "ОтображатьВремяЗадания", "0")
            .let { it != null && it.isNotEmpty() && it == "1" }
    }

    init {
        // Runs only when the database is open. Otherwise `groups` stays empty and the adapter
        // shows no rows.
        groups.clear()
        Globals.CurrentDatabase?.Database?.let { db ->
            if (db.isOpen) {
                // Holds one "?" for each matched photo, in the same order as `clientIds`, so the
                // `IN` list and the bound arguments stay aligned.
                val where = StringBuilder()
                val clientIds = ArrayList<String>()

                try {
                    val dirName = "Клиенты"
                    val list =
                        Trace.getDirDocumentFile(
                            context,
                            Globals.CurrentDatabase!!.getPhotoDirUri(context),
                            dirName
                        ).listFiles()
                    // Photo matching uses the current day and not the constructor's `date`. That
                    // field is shadowed only inside this try block.
                    val date = Calendar.getInstance().time // текущая дата
                    val f = Formatter()
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    f.format(
                        "%02d%02d%04d",
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.YEAR)
                    )
                    // The underscores on both sides match only a whole date field. For 5 March
                    // 2024 the stamp is "_05032024_".
                    val stamp = "_${f}_"
                    f.close()
                    // A photo of today, named "descr_DDMMYYYY_time_clientId_...", puts its
                    // client's type 0 tasks in the exclusion list.
                    for (file in list) {
                        val parts = file.name.orEmpty().split("_")
                        // The size check guards `parts[3]`, so a name with fewer than four fields
                        // is skipped.
                        if (file.name.orEmpty().contains(stamp) && parts.size > 3) {
                            where.append(if (where.isEmpty()) "?" else ",?")
                            clientIds.add(parts[3])
                        }
                    }
                } catch (_: Exception) {
                }

                // A photo-listing failure is swallowed above, so tasks still load with an empty
                // exclusion list.
                try {
                    // A task counts as open only when no report and no matching document row
                    // exist; each document join is limited to its own task type. The date filter
                    // compares the first ten characters with the constructor `date`. Rows are
                    // sorted by minute, then client name, so grouping below can rely on row order.
                    val sql =
                        """
                        SELECT Tasks.ID,Tasks.Date,Tasks.Client,Tasks.DESCR,Tasks.Type,Tasks.Extra,Tasks.Color,Tasks.EndDate
                        FROM Tasks
                          LEFT OUTER JOIN TaskReports ON TaskReports.Task=Tasks.ID
                          LEFT OUTER JOIN Invoices ON Tasks.Type=12 AND Invoices.Task=Tasks.ID AND Invoices.Client=Tasks.Client AND Invoices.ID>=0
                          LEFT OUTER JOIN Orders ON Tasks.Type=14 AND Orders.Task=Tasks.ID AND Orders.Client=Tasks.Client AND Orders.ID>=0
                          LEFT OUTER JOIN PKOs ON Tasks.Type=18 AND PKOs.Task=Tasks.ID AND PKOs.Client=Tasks.Client AND PKOs.ID>=0
                          LEFT OUTER JOIN ReceiptInvoices ON Tasks.Type=16 AND ReceiptInvoices.Task=Tasks.ID AND ReceiptInvoices.Client=Tasks.Client AND ReceiptInvoices.ID>=0
                          LEFT OUTER JOIN Ankets ON Tasks.Type=19 AND Ankets.Task=Tasks.ID AND Ankets.Client=Tasks.Client AND Ankets.Form=Tasks.Extra AND Ankets.ID>=0
                          LEFT OUTER JOIN Inventories ON Tasks.Type=37 AND Inventories.Task=Tasks.ID AND Inventories.Client=Tasks.Client AND Inventories.ID>=0
                          LEFT OUTER JOIN Clients ON Tasks.Client=Clients.ID
                        WHERE SUBSTR(Tasks.Date,1,10)='${Log.DateToServerString(date)}'
                          AND TaskReports.ID IS NULL
                          AND Invoices.ID IS NULL
                          AND Orders.ID IS NULL
                          AND PKOs.ID IS NULL
                          AND ReceiptInvoices.ID IS NULL
                          AND Ankets.ID IS NULL
                          AND Inventories.ID IS NULL
                          AND NOT (Tasks.Type=0 AND Tasks.Client IN ($where))
                        ORDER BY substr(Tasks.Date, 1, 16), Clients.DESCR, substr(Tasks.Date, 18, 2), Tasks.Type,Tasks.ID"""
                    // The bound arguments are the client ids gathered from photo names, one per
                    // placeholder in `where`.
                    val cursor = db.rawQuery(sql, clientIds.toTypedArray())
                    try {
                    var lastClientId: String? = null
                    var group: ClientTasks? = null
                    while (cursor.moveToNext()) {
                        val clientId = cursor.getString(2)
                        // Groups are built from runs of consecutive rows with the same client. For
                        // rows ordered (10:00 A), (10:00 A), (11:00 B), (12:00 A) this gives three
                        // groups: A with two tasks, then B, then A again.
                        if (lastClientId != clientId) {
                            lastClientId = clientId
                            // The client is loaded once per group, not once per task.
                            val client = Client.load(Globals.CurrentDatabase!!, db, clientId)
                            // The group's time is that of its first row, which is the earliest
                            // task in the run.
                            group = ClientTasks(
                                client,
                                ArrayList(),
                                expanded.contains(clientId),
                                Log.ServerDateToDateTime(cursor.getString(1))
                            )
                            groups.add(group)
                        }

                        group!!.tasks.add(
                            Task(
                                id = cursor.getString(0),
                                datetime = Log.ServerDateToDateTime(cursor.getString(1)),
                                descr = cursor.getString(3),
                                type = cursor.getInt(4),
                                extra = cursor.getString(5),
                                color = cursor.getInt(6),
                                client = group.client,
                                endDate = Log.ServerDateToDateTime(cursor.getString(7))
                            )
                        )
                    }
                    } finally {
                        // The cursor is closed even when reading a row throws; the outer catch
                        // then logs the error. Groups added before the failure are kept.
                        cursor.close()
                    }
                } catch (e: Exception) {
                    Log.logError(e)
                }
            }
        }
    }

    override fun getCount(): Int = groups.size

    override fun getItem(position: Int): Any = groups[position]

    /**
     * All rows report id 0.
     */
    override fun getItemId(position: Int): Long = 0L

    override fun getView(position: Int, nconvertView: View?, parent: ViewGroup?): View {
        val tasks = groups[position]
        // A recycled view is reused as is. Its listeners and task list are rebuilt below, so no
        // state from the previous group survives.
        val convertView: View = nconvertView ?: LayoutInflater
            .from(context)
            .inflate(R.layout.task_client, parent, false)

        val buttonCollapse = convertView.findViewById<View>(R.id.buttonCollapse)
        convertView.setOnClickListener { onClientClicked(convertView, tasks) }
        buttonCollapse.setOnClickListener { onClientClicked(convertView, tasks) }

        val list = convertView.findViewById<LinearLayout>(R.id.list)
        val itemsArea = convertView.findViewById<View>(R.id.areaItems)
        val adapter = ItemButtonAdapter(context, tasks) { onTaskClicked(it) }
        // Clearing first stops rows from piling up on recycled views. Dividers go only between
        // items, so 3 tasks give 5 children.
        list.removeAllViews()
        for (i in 0 until adapter.count) {
            list.addView(adapter.getView(i, null, list))
            if (i < adapter.count - 1) {
                val divider = MaterialDivider(context, null)
                list.addView(divider)
            }
        }
        // Visibility follows the group's own flag, which `onClientClicked` keeps in step with the
        // `expanded` set.
        if (tasks.expanded) {
            itemsArea.visibility = View.VISIBLE
        } else {
            itemsArea.visibility = View.GONE
        }

        val textClient = convertView.findViewById<TextView>(R.id.textClient)
        // With the time shown, it is drawn at 85% size before the client name.
        textClient.text = if (isShowTime) {
            val time = Log.formatTime(context, tasks.datetime)
            SpannableStringBuilder()
                .append(time, RelativeSizeSpan(.85F), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(tasks.client.Descr)
        } else {
            tasks.client.Descr
        }
        val textAddress = convertView.findViewById<TextView>(R.id.textAddress)
        textAddress.text = tasks.client.internalProps.address

        val buttonMenu = convertView.findViewById<Button>(R.id.buttonMenu)
        val onMenuClicked = View.OnClickListener { view ->
            PopupMenu(context, view).apply {
                // The route submenu is always added. It gets map entries only when the client has
                // a coordinate other than zero; (0.0, 0.0) counts as no location.
                val routeSub = menu.addSubMenu(0, R.id.route, 0, R.string.createRoute)
                val client = tasks.client
                if (client.internalProps.latitude != 0.0 || client.internalProps.longitude != 0.0) {
                    routeSub.add(0, R.id.google_maps, 0, R.string.mapOfGoogle)
                    routeSub.add(0, R.id.yandex_nav, 1, R.string.mapOfYandexNavi)
                    routeSub.add(0, R.id.yandex_maps, 2, R.string.mapOfYandexMap)
                }

                menu.add(1, R.id.impossible, 1, R.string.impossibleTask)

                // Each item is handed to the callback together with the group, and the click is
                // reported as handled.
                setOnMenuItemClickListener { item ->
                    onMenuItemClicked(tasks, item)
                    true
                }
                show()
            }
        }
        buttonMenu.setOnClickListener(onMenuClicked)
        return convertView
    }

    /**
     * Needs the row view so it can toggle `areaItems` at once, without waiting for a redraw.
     */
    fun onClientClicked(view: View, tasks: ClientTasks) {
        val areaItems = view.findViewById<View>(R.id.areaItems)
        if (tasks.expanded) {
            tasks.expanded = false
            val clientId = tasks.client.Id
            // `expanded` is an immutable set, so `-=` and `+=` replace it with a new set.
            expanded -= clientId
            areaItems.visibility = View.GONE
        } else {
            tasks.expanded = true
            expanded += tasks.client.Id
            areaItems.visibility = View.VISIBLE
        }
        // The set is saved joined with tabs, the same separator the initializer of `expanded`
        // splits on. Every toggle writes the full set.
        Globals.CurrentDatabase!!.setUnfoldedTasks(expanded.joinToString("\t"))
    }

}
