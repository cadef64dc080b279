/*
 * Runs the main screen. It builds a table of menu entries keyed by the string form of their icon
 * resource id, then fills three button grids, the options menu and several submenus from that
 * table, depending on the selected database and its agent settings. onResume picks or re-checks
 * the current database, refreshes the theme, title and grids, starts a repeating GPS-status timer
 * and registers a callback that keeps the journal button's unsent-document count current; onPause
 * cancels the timer and removes the callback. prepareMenu must run before updateItems, updateAlert
 * and the item getters, because they fetch entries from the table with !!. A small State pair is
 * saved and restored with the instance state, so battery-optimization and background-location
 * changes are logged only when their value changes.
 */
package ru.pelsatro.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.ResultReceiver
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.huawei.hms.locationSdk.AgentInfo
import ru.drarilix.multiversion.ExchangeManager
import com.huawei.hms.push.a
import com.huawei.hms.push.AgentSettings
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import ru.drarilix.catalog.app.profile.updateGpsRunConditions
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.DrariLixEditionEnum
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.RouteActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.messages.MessageListActivity
import ru.drarilix.multiversion.preferences.ColorsActivity
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity
import ru.drarilix.multiversion.preferences.DatabasesSettingsActivity
import ru.drarilix.multiversion.preferences.DeviceIdActivity
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsActivity
import ru.drarilix.multiversion.preferences.MainSettingsActivity
import ru.drarilix.print.FROperationActivity
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.PrinterSettingsActivity
import ru.drarilix.print.fr_driver.FRDriver
import ru.pelsatro.activity.info.InfoSettingsActivity
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.ClientsActivity
import ru.pelsatro.dbwidgets.TaskListWidget
import ru.pelsatro.dbwidgets.docreason.DocReasonsActivity
import ru.pelsatro.documents.AnketaActivity
import ru.pelsatro.documents.BuyActivity
import ru.pelsatro.documents.GoodsActivity
import ru.pelsatro.documents.InventoryActivity
import ru.pelsatro.documents.JournalActivity
import ru.pelsatro.documents.NewClientActivity
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.saleorder.SaleOrderActivity

/**
 * Open, as are prepareMenu, updateAlert, the grid item getters and getLayoutId, so a subclass can
 * change the layout and which entries appear without repeating the lifecycle code.
 */
open class MainForm : DrariLixMaterialActivity() {

    /** The GPS-status timer task (MainFormTaskGpsStatus) under the name its callers use. */
    class TaskGpsStatus(classId: Int, target: Any) : MainFormTaskGpsStatus(classId, target)

    companion object {
        /**
         * Pulls the number out of a file name of the form icon_<digits>.png, for example
         * "icon_96.png" gives 96. find searches anywhere in the string, so "old_icon_48.png" also
         * gives 48. A name without that pattern, such as "label.txt" or "icon_.png", gives null.
         * createSupportMenuItems uses it to learn which icon sizes a help directory holds.
         */
        @JvmStatic
        fun getIconSize(str: String): Int? {
            // The dot is escaped, so "icon_96xpng" does not match, and only the digit group is
            // converted; a run of digits too long for an Int makes toIntOrNull return null.
            return Regex("icon_(\\d+)\\.png")
                .find(str)
                ?.groupValues
                ?.get(1)
                ?.toIntOrNull()
        }

        /**
         * Counts documents not yet marked Sent in the current database, returning 0 when no
         * database or connection is present or versionCode is below 20. The query tags every row
         * with a table prefix plus its ID, so the same ID in two tables counts as two documents.
         * COUNT ignores the NULLs that unsent rows put in the Sent column. Example: invoices 1, 2
         * and 3, each with two lines, where only invoice 2 is sent, give distinct Doc 3 and
         * distinct Sent 1, so the result is 2.
         */
        @JvmStatic
        fun getNonSendDoc(): Int {
            var result = 0
            // The block runs only when both the selected parameters and their open database exist;
            // inside, they are read again with !!, which holds only while no other thread clears
            // the global meanwhile.
            Globals.CurrentDatabase?.Database?.let {
                val params = Globals.CurrentDatabase!!
                val db = params.Database!!
                // Databases below version code 20 go to the final else and report 0 unsent
                // documents.
                if (params.versionCode >= 20) {
                    // Version "5.5" also counts movements, loads, unloads and new clients and
                    // takes rows with ID >= 0. Every other version takes rows with ID <= 0 and
                    // leaves those four tables out.
                    if (params.version == "5.5") {
                        // These day bounds, from 00:00:00 to the calendar maximum of each field
                        // (23:59:59), are computed but not passed to the query, which has no date
                        // filter.
                        val filter1Date = Date()
                        val filterDateFrom = Calendar.getInstance()
                        filterDateFrom.time = filter1Date
                        filterDateFrom[Calendar.HOUR_OF_DAY] = 0
                        filterDateFrom[Calendar.MINUTE] = 0
                        filterDateFrom[Calendar.SECOND] = 0
                        val filterDateTo = Calendar.getInstance()
                        filterDateTo.time = filter1Date
                        filterDateTo[Calendar.HOUR_OF_DAY] = filterDateTo.getMaximum(Calendar.HOUR_OF_DAY)
                        filterDateTo[Calendar.MINUTE] = filterDateTo.getMaximum(Calendar.MINUTE)
                        filterDateTo[Calendar.SECOND] = filterDateTo.getMaximum(Calendar.SECOND)
                        // Only the count becomes the result. The sum and weight are read from the
                        // cursor but go no further than these locals.
                        var documentsUnsentCount = 0
                        var documentsTotalSum = 0.0
                        var documentsTotalWeight = 0.0
                        var cursor: Cursor? = null
                        try {
                            // Tables with lines are joined to their lines and to Units by good and
                            // unit. A document with no lines, or whose lines have no matching
                            // unit, drops out of both counts.
                            cursor = db.rawQuery(
                                "SELECT COUNT(DISTINCT Doc), COUNT(DISTINCT Sent), SUM(Sum), SUM(Weight)\n" +
                                    "FROM (\n" +
                                    "    SELECT\n" +
                                    "        'TaskReport_'||TaskReports.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'TaskReport_'||TaskReports.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        0 AS Weight\n" +
                                    "    FROM TaskReports\n" +
                                    "    WHERE TaskReports.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Invoice_'||Invoices.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Invoice_'||Invoices.ID ELSE NULL END AS Sent,\n" +
                                    "        InvoiceTables.Sum AS Sum,\n" +
                                    "        Units.Weight*InvoiceTables.Count AS Weight\n" +
                                    "    FROM Invoices\n" +
                                    "         INNER JOIN InvoiceTables ON InvoiceTables.Doc=Invoices.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=InvoiceTables.Good AND Units.ID=InvoiceTables.Unit\n" +
                                    "    WHERE Invoices.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Order_'||Orders.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Order_'||Orders.ID ELSE NULL END AS Sent,\n" +
                                    "        OrderTables.Sum AS Sum,\n" +
                                    "        Units.Weight*OrderTables.Count AS Weight\n" +
                                    "    FROM Orders\n" +
                                    "         INNER JOIN OrderTables ON OrderTables.Doc=Orders.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=OrderTables.Good AND Units.ID=OrderTables.Unit\n" +
                                    "    WHERE Orders.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'PKO_'||PKOs.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'PKO_'||PKOs.ID ELSE NULL END AS Sent,\n" +
                                    "        PKOs.Sum AS Sum,\n" +
                                    "        0 AS Weight\n" +
                                    "    FROM PKOs\n" +
                                    "    WHERE PKOs.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'ReceiptInvoice_'||ReceiptInvoices.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'ReceiptInvoice_'||ReceiptInvoices.ID ELSE NULL END AS Sent,\n" +
                                    "        ReceiptInvoiceTables.Sum AS Sum,\n" +
                                    "        Units.Weight*ReceiptInvoiceTables.Count AS Weight\n" +
                                    "    FROM ReceiptInvoices\n" +
                                    "         INNER JOIN ReceiptInvoiceTables ON ReceiptInvoiceTables.Doc=ReceiptInvoices.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=ReceiptInvoiceTables.Good AND Units.ID=ReceiptInvoiceTables.Unit\n" +
                                    "    WHERE ReceiptInvoices.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Anketa_'||Ankets.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Anketa_'||Ankets.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        0 AS Weight\n" +
                                    "    FROM Ankets\n" +
                                    "    WHERE Ankets.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'NewClient_'||NewClients.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'NewClient_'||NewClients.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        0 AS Weight\n" +
                                    "    FROM NewClients\n" +
                                    "    WHERE NewClients.ID>=0\n" +
                                    "\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Movement_'||Movements.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Movement_'||Movements.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        Units.Weight*MovementTables.Count AS Weight\n" +
                                    "    FROM Movements" +
                                    "         INNER JOIN MovementTables ON MovementTables.Doc=Movements.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=MovementTables.Good AND Units.ID=MovementTables.Unit\n" +
                                    "    WHERE Movements.ID>=0\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Load_'||Loads.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Load_'||Loads.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        Units.Weight*LoadTables.Count AS Weight\n" +
                                    "    FROM Loads" +
                                    "         INNER JOIN LoadTables ON LoadTables.Doc=Loads.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=LoadTables.Good AND Units.ID=LoadTables.Unit\n" +
                                    "    WHERE Loads.ID>=0\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Unload_'||Unloads.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Unload_'||Unloads.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        Units.Weight*UnloadTables.Count AS Weight\n" +
                                    "    FROM Unloads" +
                                    "         INNER JOIN UnloadTables ON UnloadTables.Doc=Unloads.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=UnloadTables.Good AND Units.ID=UnloadTables.Unit\n" +
                                    "    WHERE Unloads.ID>=0\n" +
                                    "    UNION ALL\n" +
                                    "\n" +
                                    "    SELECT\n" +
                                    "        'Inventory_'||Inventories.ID AS Doc,\n" +
                                    "        CASE WHEN Sent THEN 'Inventory_'||Inventories.ID ELSE NULL END AS Sent,\n" +
                                    "        0 AS Sum,\n" +
                                    "        Units.Weight*InventoryTables.Count AS Weight\n" +
                                    "    FROM Inventories\n" +
                                    "         INNER JOIN InventoryTables ON InventoryTables.Doc=Inventories.ID\n" +
                                    "         INNER JOIN Units ON Units.Good=InventoryTables.Good AND Units.ID=InventoryTables.Unit\n" +
                                    "    WHERE Inventories.ID>=0\n" +
                                    ") AS Subquery\n",
                                arrayOf()
                            )
                            // The aggregate query returns one row; if none is returned, the three
                            // values keep their zero defaults.
                            if (cursor.moveToNext()) {
                                // Unsent = distinct documents minus distinct sent documents. A
                                // sent document's Sent value equals its Doc value, so the
                                // difference cannot go below zero.
                                documentsUnsentCount = cursor.getInt(0) - cursor.getInt(1)
                                documentsTotalSum = cursor.getDouble(2)
                                documentsTotalWeight = cursor.getDouble(3)
                            }
                        } catch (ignored: Throwable) {
                        } finally {
                            // The cursor is closed even when the query or a read throws. The
                            // exception itself is swallowed, so the count stays 0 in that case.
                            cursor?.close()
                        }
                        // A failure in this branch leaves documentsUnsentCount at 0, so callers
                        // cannot tell an error from no pending documents.
                        result = documentsUnsentCount
                    } else {
                        // Same day bounds as the other branch, also not used by the query below.
                        val filter1Date = Date()
                        val filterDateFrom = Calendar.getInstance()
                        filterDateFrom.time = filter1Date
                        filterDateFrom[Calendar.HOUR_OF_DAY] = 0
                        filterDateFrom[Calendar.MINUTE] = 0
                        filterDateFrom[Calendar.SECOND] = 0
                        val filterDateTo = Calendar.getInstance()
                        filterDateTo.time = filter1Date
                        filterDateTo[Calendar.HOUR_OF_DAY] = filterDateTo.getMaximum(Calendar.HOUR_OF_DAY)
                        filterDateTo[Calendar.MINUTE] = filterDateTo.getMaximum(Calendar.MINUTE)
                        filterDateTo[Calendar.SECOND] = filterDateTo.getMaximum(Calendar.SECOND)
                        // This branch has no try block, so an SQL error here reaches the caller
                        // instead of yielding 0.
                        val cursor = db.rawQuery(
                            "SELECT COUNT(DISTINCT Doc), COUNT(DISTINCT Sent), SUM(Sum), SUM(Weight)\n" +
                                "FROM (\n" +
                                "    SELECT\n" +
                                "        'TaskReport_'||TaskReports.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'TaskReport_'||TaskReports.ID ELSE NULL END AS Sent,\n" +
                                "        0 AS Sum,\n" +
                                "        0 AS Weight\n" +
                                "    FROM TaskReports\n" +
                                "    WHERE TaskReports.ID<=0\n" +
                                "\n" +
                                "    UNION ALL\n" +
                                "\n" +
                                "    SELECT\n" +
                                "        'Invoice_'||Invoices.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'Invoice_'||Invoices.ID ELSE NULL END AS Sent,\n" +
                                "        InvoiceTables.Sum AS Sum,\n" +
                                "        Units.Weight*InvoiceTables.Count AS Weight\n" +
                                "    FROM Invoices\n" +
                                "         INNER JOIN InvoiceTables ON InvoiceTables.Doc=Invoices.ID\n" +
                                "         INNER JOIN Units ON Units.Good=InvoiceTables.Good AND Units.ID=InvoiceTables.Unit\n" +
                                "    WHERE Invoices.ID<=0\n" +
                                "\n" +
                                "    UNION ALL\n" +
                                "\n" +
                                "    SELECT\n" +
                                "        'Order_'||Orders.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'Order_'||Orders.ID ELSE NULL END AS Sent,\n" +
                                "        OrderTables.Sum AS Sum,\n" +
                                "        Units.Weight*OrderTables.Count AS Weight\n" +
                                "    FROM Orders\n" +
                                "         INNER JOIN OrderTables ON OrderTables.Doc=Orders.ID\n" +
                                "         INNER JOIN Units ON Units.Good=OrderTables.Good AND Units.ID=OrderTables.Unit\n" +
                                "    WHERE Orders.ID<=0\n" +
                                "\n" +
                                "    UNION ALL\n" +
                                "\n" +
                                "    SELECT\n" +
                                "        'PKO_'||PKOs.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'PKO_'||PKOs.ID ELSE NULL END AS Sent,\n" +
                                "        PKOs.Sum AS Sum,\n" +
                                "        0 AS Weight\n" +
                                "    FROM PKOs\n" +
                                "    WHERE PKOs.ID<=0\n" +
                                "\n" +
                                "    UNION ALL\n" +
                                "\n" +
                                "    SELECT\n" +
                                "        'ReceiptInvoice_'||ReceiptInvoices.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'ReceiptInvoice_'||ReceiptInvoices.ID ELSE NULL END AS Sent,\n" +
                                "        ReceiptInvoiceTables.Sum AS Sum,\n" +
                                "        Units.Weight*ReceiptInvoiceTables.Count AS Weight\n" +
                                "    FROM ReceiptInvoices\n" +
                                "         INNER JOIN ReceiptInvoiceTables ON ReceiptInvoiceTables.Doc=ReceiptInvoices.ID\n" +
                                "         INNER JOIN Units ON Units.Good=ReceiptInvoiceTables.Good AND Units.ID=ReceiptInvoiceTables.Unit\n" +
                                "    WHERE ReceiptInvoices.ID<=0\n" +
                                "\n" +
                                "    UNION ALL\n" +
                                "\n" +
                                "    SELECT\n" +
                                "        'Anketa_'||Ankets.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'Anketa_'||Ankets.ID ELSE NULL END AS Sent,\n" +
                                "        0 AS Sum,\n" +
                                "        0 AS Weight\n" +
                                "    FROM Ankets\n" +
                                "    WHERE Ankets.ID<=0\n" +
                                "\n" +
                                "    UNION ALL\n" +
                                "\n" +
                                "    SELECT\n" +
                                "        'Inventory_'||Inventories.ID AS Doc,\n" +
                                "        CASE WHEN Sent THEN 'Inventory_'||Inventories.ID ELSE NULL END AS Sent,\n" +
                                "        0 AS Sum,\n" +
                                "        Units.Weight*InventoryTables.Count AS Weight\n" +
                                "    FROM Inventories\n" +
                                "         INNER JOIN InventoryTables ON InventoryTables.Doc=Inventories.ID\n" +
                                "         INNER JOIN Units ON Units.Good=InventoryTables.Good AND Units.ID=InventoryTables.Unit\n" +
                                "    WHERE Inventories.ID<=0\n" +
                                ") AS Subquery\n",
                            arrayOf()
                        )
                        var documentsUnsentCount = 0
                        var documentsTotalSum = 0.0
                        var documentsTotalWeight = 0.0
                        // Same read as the 5.5 branch: first column minus second gives the unsent
                        // count.
                        if (cursor.moveToNext()) {
                            documentsUnsentCount = cursor.getInt(0) - cursor.getInt(1)
                            documentsTotalSum = cursor.getDouble(2)
                            documentsTotalWeight = cursor.getDouble(3)
                        }
                        // Closed only on the normal path, since this branch has no finally.
                        cursor.close()
                        result = documentsUnsentCount
                    }
                } else {
                    // Older database versions report no unsent documents.
                    result = 0
                }
            }
            // Returned to updateIndicate, which writes it into the journal item's value. The
            // ExchangeManager callback later supplies fresh counts.
            return result
        }
    }

    /**
     * Each flag is null until onResume measures it or onRestoreInstanceState reads it, so the
     * first check after a fresh start differs from null and logs both states.
     */
    data class State(val isBatteryOptimizationEnabled: Boolean?, val isBackgroundLocationPermissionGrant: Boolean?)

    /**
     * Adapter of the document grid, kept so updateIndicate can find the journal item among its
     * items and refresh the grid when the unsent count changes.
     */
    var adapterDoc: ItemButtonAdapter? = null
    /**
     * Callback that ExchangeManager calls with a new unsent-document count. It is created and
     * registered in updateIndicate, and onPause unregisters it and sets it to null.
     */
    var documentSendUpdate: ((Int) -> Unit)? = null
    /**
     * Repeating GPS-status timer. onResume replaces it and onPause cancels it, so at most one runs
     * while the form is in the foreground.
     */
    var timerGpsStatus: Timer? = null
    /**
     * All entries for grids, submenus and the options menu, keyed by the string of their icon
     * drawable id, or by a literal string for the two quick-launch entries. prepareMenu overwrites
     * entries with the same key on each call and never removes keys.
     */
    val menuItems = hashMapOf<String, DrariLixMenuItem>()
    /**
     * Last known battery-optimization and background-location states, compared in onResume to log
     * changes only.
     */
    var state = State(null, null)
    /**
     * Shows an error alert when the database choice is refused because the app is busy. It does
     * nothing when show is false.
     */
    val onBeforeDatabaseSelect = { show: Boolean ->
        if (show) {
            Log.alertError(this, getString(R.string.msgCannotSelectDbDrariLixIsBusy))
        }
    }
    /**
     * Null clears the current database and passes null to selectDatabase; otherwise the chosen
     * parameters become current and their string form is passed. The menu table is rebuilt before
     * the grids and the alert, because those look entries up in it.
     */
    val onDatabaseSelect = { dbParams: DatabaseParams? ->
        if (dbParams == null) {
            Globals.CurrentDatabase = null
            Globals.selectDatabase(null)
        } else {
            Globals.CurrentDatabase = dbParams
            Globals.selectDatabase(Globals.CurrentDatabase.toString())
        }
        prepareMenu()
        updateItems()
        updateAlert()
    }
    /**
     * Opens the system location-source settings screen when the GPS status image is tapped.
     */
    val onGpsSelect = View.OnClickListener {
        startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
    /**
     * Views without a DrariLixMenuItem tag are ignored. An item's intent takes priority, and its
     * listener is used only when there is no intent.
     */
    val onItemButtonClicked = AdapterView.OnItemClickListener { _, view, _, _ ->
        (view.getTag(R.id.view_tag_item) as? DrariLixMenuItem)?.let {
            // Views are tagged with their DrariLixMenuItem under R.id.view_tag_item by the grid
            // adapter. Untagged views do nothing.
            val intent = it.intent
            if (intent != null) {
                startActivity(intent)
            } else {
                it.listener?.onMenuItemClick(it)
            }
        }
    }

    /**
     * Results are delivered on the main thread through a Handler on the main looper. Only a result
     * carrying the clients list's "ClientId" array starts the history-plan load, which reads it as "Clients".
     */
    val loadHistPlanReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        // Runs on the main looper. Results without "ClientId", such as a cancelled selection,
        // start nothing.
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            if (resultData.containsKey("ClientId")) {
                val intent = Intent()
                intent.setClass(Globals.context, DataExchangeActivity::class.java)
                intent.action = "LoadHistPlan"
                intent.putExtra("Clients", resultData.getStringArray("ClientId"))
                startActivity(intent)
            }
        }
    }

    /**
     * Returns a pair of entries: a support entry and a help entry, either of which may be null.
     * The support entry needs both an icon file and a label in the help directory's icon folder.
     * The help entry needs a current database whose help is present. Any exception while reading
     * the folder, including no current database, is logged and leaves no support entry.
     */
    fun createSupportMenuItems(context: Context): Pair<DrariLixMenuItem?, DrariLixMenuItem?> {
        var help: DrariLixMenuItem? = null
        var label: String? = null
        var iconFile: File? = null
        try {
            // With no current database this !! throws; the catch below logs it and leaves label
            // and iconFile null.
            val params = Globals.CurrentDatabase!!
            val iconDirPath = params.getHelpDir(Globals.context) + "/icon"
            val iconDir = File(iconDirPath)
            // A missing icon folder means no support entry; the else branch clears both values.
            if (iconDir.exists()) {
                // listFiles returns null when the path is not a readable directory; the !! then
                // throws and the catch logs it.
                val files = iconDir.listFiles()!!
                val sizes = ArrayList<Int>()
                for (file in files) {
                    val size = getIconSize(file.name)
                    if (size != null) {
                        sizes.add(size)
                    }
                }
                // Ascending order matters to the selection loop below.
                val sortedSizes = sizes.sorted()
                val metrics = DisplayMetrics()
                // Reads the screen density to pick the icon size meant for it.
                windowManager.defaultDisplay.getMetrics(metrics)
                val densityDpi = metrics.densityDpi
                // Maps the density to a target icon size in pixels: up to 120 dpi gives 36,
                // 160–239 gives 48, 240–319 gives 72, 320–479 gives 96, 480 and above gives 144.
                // Densities from 121 to 159 fall to the else branch and get 72.
                val neededSize = when {
                    densityDpi <= 120 -> 36
                    densityDpi >= 160 && densityDpi < 240 -> 48
                    densityDpi >= 240 && densityDpi < 320 -> 72
                    densityDpi >= 320 && densityDpi < 480 -> 96
                    densityDpi >= 480 -> 144
                    else -> 72
                }
                iconFile = null
                // An exact size wins and stops the loop. Otherwise the largest size above the
                // target wins, and with none above, the smallest size is used. Example for target
                // 96: sizes [36, 72, 144] give icon_144; [36, 48] give icon_36; [36, 96, 144] give
                // icon_96.
                for (size in sortedSizes) {
                    // An exact match is taken at once, ending the search.
                    if (size == neededSize) {
                        iconFile = File("$iconDirPath/icon_$size.png")
                        break
                    }
                    // Because the list ascends, each larger size overwrites the previous pick, so
                    // the last one kept is the largest.
                    if (size > neededSize) {
                        iconFile = File("$iconDirPath/icon_$size.png")
                        continue
                    }
                    // A smaller size is kept only if nothing was picked yet, which in ascending
                    // order means the smallest.
                    if (iconFile == null) {
                        iconFile = File("$iconDirPath/icon_$size.png")
                    }
                }
                // The label lives in label.txt next to the icons.
                val labelFile = File("$iconDirPath/label.txt")
                if (labelFile.exists()) {
                    val reader = BufferedReader(FileReader(labelFile))
                    // Only the first line is used; an empty file gives null, which suppresses the
                    // support entry.
                    label = reader.readLine()
                    reader.close()
                } else {
                    label = null
                }
            } else {
                label = null
                iconFile = null
            }
        } catch (e: Exception) {
            // Any failure above is logged and not rethrown; the entries are still built from
            // whatever values were set.
            Log.logError(e)
        }
        val support: DrariLixMenuItem?
        if (iconFile != null && label != null) {
            support = DrariLixMenuItem()
            support.intent = Intent(context, SupportActivity::class.java)
            val path = iconFile.path
            // iconRes names the mobic drawable while icon holds the decoded file, and prepareMenu
            // stores this entry under the mobic key.
            support.iconRes = R.drawable.mobic
            val bitmap = BitmapFactory.decodeFile(path)
            // The decoded bitmap replaces the default icon for display.
            support.icon = BitmapDrawable(Globals.context.resources, bitmap)
            support.title = label
        } else {
            support = null
        }
        val params = Globals.CurrentDatabase
        // Help appears only when the current database reports help present; with no database, help
        // stays null.
        if (params != null && params.isHelpPresent(this)) {
            help = DrariLixMenuItem()
            help.intent = Intent(context, HelpBrowser::class.java)
            help.setIcon(R.drawable.help)
            help.setTitle(R.string.help)
        }
        return Pair(support, help)
    }

    /**
     * Wires the grids, the database spinner, the GPS icon and the bottom navigation. Menu contents
     * are filled later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so code reached from the base class's onCreate already finds
        // this form in Globals.
        Globals.mainForm = this
        super.onCreate(savedInstanceState)
        val supportActionBar = supportActionBar
        // Shows the title in the action bar; the !! assumes the theme provides one.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE)

        // The layout comes from the overridable getLayoutId, so the view ids looked up below must
        // exist in every layout a subclass returns.
        setContentView(getLayoutId())

        (findViewById<View>(R.id.gridDocItems) as GridView)
            .onItemClickListener = onItemButtonClicked
        (findViewById<View>(R.id.gridRefItems) as GridView)
            .onItemClickListener = onItemButtonClicked
        (findViewById<View>(R.id.gridOtherItems) as GridView)
            .onItemClickListener = onItemButtonClicked

        // Both selection callbacks go to MainFormCallbacks objects bound to this form.
        with(findViewById<View>(R.id.spinnerDatabase) as DatabaseWidget) {
            setOnSelectedListener(MainFormCallbacks(this@MainForm))
            setOnBeforeSelectListener(MainFormCallbacks(this@MainForm))
        }
        findViewById<View>(R.id.imageGpsStatus)
            .setOnClickListener(onGpsSelect)

        //Navigation Main
        findViewById<BottomNavigationView>(R.id.navMain).apply {
            // Each branch except nav_main and nav_progress starts another screen and finishes this
            // form, so returning to the main screen creates it anew.
            setOnItemSelectedListener { item ->
                when (item.itemId) {
                    // Starts a new order document, passing a fixed SellingPointId together with
                    // DocType "Order".
                    R.id.nav_complete_selling_point -> {
                        val intent = Intent()
                        intent.action = "New"
                        // A constant id, not one chosen by the user.
                        intent.putExtra("SellingPointId", "00000000-0000-0000-0000-000000000000")
                        intent.putExtra("DocType", "Order")
                        intent.setClass(this@MainForm, SaleOrderActivity::class.java)

                        startActivity(intent)
                        // Finishing here removes the main form from the back stack.
                        this@MainForm.finish()
                    }
                    R.id.nav_selling_point -> {
                        val intent = Intent()
                        intent.action = "List"
                        intent.putExtra("ClientId", Globals.NULL_ID)
                        intent.putExtra("IsNewClient", false)
                        intent.putExtra("DocName", "Order")
                        intent.setClass(this@MainForm, SellingPointsActivity::class.java)
                        startActivity(intent)
                        this@MainForm.finish()
                    }
                    // Choosing the main item again recreates this activity instead of starting
                    // another one.
                    R.id.nav_main -> {
                        recreate()
                    }
                    R.id.nav_orders -> {
                        val intent = Intent()
                        intent.setClass(this@MainForm, JournalActivity::class.java)
                        startActivity(intent)
                        this@MainForm.finish()
                    }
                    // Does nothing besides accepting the selection.
                    R.id.nav_progress -> {
                        true
                    }
                    // The day report (dayReport) is MainFormCallbacks' item.
                    else -> MainFormCallbacks(this@MainForm).onNavigationItemSelected(item)
                }
                // Returning true for every item marks it as selected, even when MainFormCallbacks
                // handles it.
                true
            }
        }
    }

    /**
     * Stops the GPS timer and unregisters the send-count callback that onResume set up. onResume
     * creates them again, so while paused neither runs.
     */
    final override fun onPause() {
        super.onPause()

        // cancel stops later runs and purge drops the cancelled task from the timer's queue.
        timerGpsStatus?.let {
            it.cancel()
            it.purge()
            timerGpsStatus = null
        }

        documentSendUpdate?.let {
            // the instance keeps the set of document send listeners
            val instance = ExchangeManager.getInstance()
            // The set is changed while holding the ExchangeManager instance's lock, the same lock
            // updateIndicate takes when adding the callback.
            synchronized(instance) {
                (instance.b as HashSet<Any>).remove(it)
            }
            documentSendUpdate = null
        }
    }

    /**
     * The menu is cleared and inflated again each time it is shown, so visibility and intents
     * follow the current database.
     */
    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Without clear, inflating again would add a second copy of each item.
        menu.clear()
        menuInflater.inflate(R.menu.main_54, menu)
        // The trade item opens MenuActivity with the items from getTradeItems, which are gathered
        // at the moment of the click.
        menu.findItem(R.id.menuTrade).setOnMenuItemClickListener(
            MenuItem.OnMenuItemClickListener { menuItem ->
                val intent = Intent()
                intent.setClass(this@MainForm, MenuActivity::class.java)
                intent.putExtra("Title", menuItem.title.toString())
                intent.putExtra("Items", getTradeItems())
                startActivity(intent)
                true
            })
        menu.findItem(R.id.menuDataExchange).setOnMenuItemClickListener(
            MenuItem.OnMenuItemClickListener {
                val intent = Intent()
                intent.setClass(this@MainForm, MenuActivity::class.java)
                intent.putExtra("Title", getString(R.string.dataExchange))
                intent.putExtra("Items", getDataExchangeItems())
                startActivity(intent)
                true
            })

        // Trade and data exchange are hidden while no database is selected.
        menu.findItem(R.id.menuTrade).isVisible = Globals.CurrentDatabase != null
        menu.findItem(R.id.menuDataExchange).isVisible = Globals.CurrentDatabase != null
        val menuItem = menu.findItem(R.id.menuSettings)
        val intent = Intent()
        intent.setClass(this, MainSettingsActivity::class.java)
        menuItem.intent = intent
        // With no stored entry the about item gets a null intent.
        val item = menu.findItem(R.id.menuAbout)
        // Takes the intent of prepareMenu's "about" entry when that entry has been stored.
        item.intent = menuItems[R.drawable.info.toString()]?.intent
        val help = menu.findItem(R.id.menuHelp)
        // Help is visible only when a database is selected and reports help present.
        help.isVisible = if (Globals.CurrentDatabase != null)
            Globals.CurrentDatabase!!.isHelpPresent(this)
        else
            false

        // Always set, even when hidden.
        help.intent = Intent(Globals.context, HelpBrowser::class.java)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Restores the two flags saved by onSaveInstanceState; a key that was not saved comes back as
     * null.
     */
    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // A missing key means the flag had not been measured, so null is kept and the next
        // onResume logs the current value again.
        state = State(
            if (savedInstanceState.containsKey("isBatteryOptimizationEnabled"))
                savedInstanceState.getBoolean("isBatteryOptimizationEnabled")
            else null,
            if (savedInstanceState.containsKey("isBackgroundLocationPermissionGrant"))
                savedInstanceState.getBoolean("isBackgroundLocationPermissionGrant")
            else
                null
        )
    }

    /**
     * Checks the theme, selects a database if needed, and then either reselects a database whose
     * version does not match this form or refreshes the whole screen and starts the timers and
     * listeners.
     */
    final override fun onResume() {
        super.onResume()

        // Mode 0 is MODE_PRIVATE.
        val settings = getSharedPreferences("Global", 0)

        val tv = TypedValue()
        theme.resolveAttribute(android.R.attr.colorBackground, tv, true)
        // colorBackground resolves to a packed ARGB colour; the mask keeps its low byte, the blue
        // channel. Example: white 0xFFFFFFFF gives 255, read as light; 0xFF121212 gives 18, read
        // as dark.
        val isWhiteThemeSimple: Int = tv.data and 0xFF
        // Values above 128 mean the theme now applied is light.
        val isWhiteTheme = isWhiteThemeSimple > 128
        val isWhiteThemeRes =
            if (isWhiteTheme) R.style.MaterialLightTheme else R.style.MaterialDarkTheme
        // From API 29 the default theme setting is "System", on earlier versions "Light".
        val isBlackTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val theme =
            if (isBlackTheme) settings.getString("Theme", "System")
            else settings.getString("Theme", "Light")

        // "System" follows the device night mode. Any other value is light unless it equals
        // "Black".
        val isWhiteThemeNow = if (theme!! == "System")
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        else
            theme != "Black"
        val themeRes = if (isWhiteThemeNow) R.style.MaterialLightTheme else R.style.MaterialDarkTheme
        // When the applied theme differs from the wanted one the activity is recreated, and the
        // rest of onResume is skipped for this instance.
        if (themeRes != isWhiteThemeRes) {
            recreate()
            return
        }

        // The form's package gives its version: ru.belrorex.app is 5.5, ru.pelsatro.app is 5.4.
        val version = if (javaClass.`package`!!.name == Globals.getEditionPackage("5.5") + ".app") "5.5" else "5.4"

        // The spinner shows, and lets the user change, the current database.
        val spinnerDatabase = findViewById<View>(R.id.spinnerDatabase) as DatabaseWidget

        // With no configured databases the current one is cleared and the spinner emptied.
        val dbs = DatabaseParams.getAllDatabasePreferences()!!.toList()
        if (dbs.isEmpty()) {
            Globals.CurrentDatabase = null
            spinnerDatabase.set(null)
        }

        // With databases configured but none current, the first one is chosen. If selectDatabase
        // refuses it, onResume stops here with the menu not yet refreshed.
        if (Globals.CurrentDatabase == null) {
            if (dbs.isNotEmpty()) {
                Globals.CurrentDatabase = dbs[0]
                // selectDatabase receives the parameters' string form, as in onDatabaseSelect.
                if (!Globals.selectDatabase(Globals.CurrentDatabase!!.toString())) {
                    return
                }
            }
        }

        // A current database whose version differs from this form's version is selected again, and
        // this form is not refreshed; the else branch covers the matching case and the no-database
        // case.
        if (Globals.CurrentDatabase != null && Globals.CurrentDatabase!!.version != version) {
            Globals.selectDatabase(Globals.CurrentDatabase!!.toString())
        } else {
            // Order matters: the spinner shows the choice, prepareMenu fills the table, and
            // updateItems builds the grids from it.
            spinnerDatabase.set(Globals.CurrentDatabase)
            prepareMenu()
            updateItems()

            val settings =
                Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)

            val db = Globals.CurrentDatabase?.Database
            val textAgentName = findViewById<TextView>(R.id.textAgentName)
            val agentName = if (db != null)
                // The agent name is read through a DrariLixContext built from the current
                // parameters and database; with no database the field is blank.
                AgentInfo.getAgentName(DrariLixContext(Globals.context, Globals.CurrentDatabase!!, db))
            else
                ""
            textAgentName.text = agentName

            val textToday = findViewById<View>(R.id.textToday) as TextView
            val today = Calendar.getInstance().time
            val dateFormat = android.text.format.DateFormat.getDateFormat(this)
            // Weekday abbreviation in the configuration locale, for example "15.03.2024 (Fri)"
            // with a day-month-year date format.
            val dayFormat = SimpleDateFormat("EE", this.resources.configuration.locale)
            textToday.text = String.format(
                "%s",
                String.format("%s (%s)", dateFormat.format(today), dayFormat.format(today))
            )

            // Title: a leading space, the app name, the version and the edition, for example "
            // <app name> 5.4 Pro".
            val builder = StringBuilder()
            builder.append(" ")
            builder.append(getString(R.string.app_name_main))
            builder.append(" ")
            builder.append(version)
            var editionName: String
            try {
                // Edition 1 is Pro, 2 is Normal, 0 and any other value is Demo; Log.assertTrue
                // checks the 0–2 range, and any exception also falls back to Demo.
                val editionID = settings.getInt("Edition", 0)
                Log.assertTrue(
                    "Invalid DrariLix edition",
                    editionID >= 0 && editionID <= 2
                )
                // This bare reference has no effect.
                DrariLixEditionEnum.Demo
                // Values outside 0–2 reach else and become Demo.
                val edition = when (editionID) {
                    1 -> DrariLixEditionEnum.Pro
                    2 -> DrariLixEditionEnum.Normal
                    else -> DrariLixEditionEnum.Demo
                }
                editionName = edition.toString()
            } catch (e: Exception) {
                editionName = DrariLixEditionEnum.Demo.toString()
            }
            // Guards against an edition whose toString is empty.
            if (editionName.isNotEmpty()) {
                builder.append(" ").append(editionName)
            }

            this.title = builder
            val supportActionBar = this.supportActionBar
            if (supportActionBar != null) {
                supportActionBar.title = builder
            }

            // Recomputes the GPS run conditions before the permission and battery checks below.
            updateGpsRunConditions(this)
            // On API 29 and above, compares battery optimization and background location
            // permission with the stored State and logs each one only when it changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val isBatteryOptimizationEnabled: Boolean

                val locationScopePermissionGranted =
                    Log.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION")

                isBatteryOptimizationEnabled = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    false
                } else {
                    val pm =
                        (getSystemService(POWER_SERVICE) as PowerManager)
                    !pm.isIgnoringBatteryOptimizations(
                        packageName
                    )
                }
                // The first check after a fresh start compares against null, so it always logs.
                if (state.isBatteryOptimizationEnabled != isBatteryOptimizationEnabled) {
                    state = State(
                        isBatteryOptimizationEnabled,
                        state.isBackgroundLocationPermissionGrant
                    )
                    Log.logSystemEvent(
                        "Экономия заряда батареи " + if (isBatteryOptimizationEnabled)
                            "Включена"
                        else
                            "Отключена"
                    )
                }
                // Each update keeps the other flag, so the two changes are tracked separately.
                if (state.isBackgroundLocationPermissionGrant != locationScopePermissionGranted) {
                    state = State(
                        state.isBatteryOptimizationEnabled,
                        locationScopePermissionGranted
                    )
                    Log.logSystemEvent(
                        "Разрешение постоянного определения местоположения " + if (locationScopePermissionGranted)
                            "Есть"
                        else
                            "Нет"
                    )
                }
            }

            // Called on every resume, after the title and permission checks.
            a.showNewMessages(this)

            updateAlert()
            // Any earlier timer is cancelled before a new one replaces it, so two tasks never run
            // together.
            timerGpsStatus?.run {
                cancel()
                purge()
            }
            timerGpsStatus = Timer()
            // First run after 2 s, then every 10 s at a fixed rate until onPause cancels it.
            timerGpsStatus!!.scheduleAtFixedRate(TaskGpsStatus(0, this), 2000L, 10000L)
            updateIndicate()

            // Broadcast each time the screen is refreshed.
            sendBroadcast(Intent(Globals.BADGE_DETECTED))
        }
    }

    /**
     * Writes a flag only once it is known, so onRestoreInstanceState can tell "not measured" (no
     * key) from false.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Nothing is stored for null, which onRestoreInstanceState reads back as null.
        state.isBatteryOptimizationEnabled?.let { value ->
            outState.putBoolean("isBatteryOptimizationEnabled", value)
        }

        state.isBackgroundLocationPermissionGrant?.let { value ->
            outState.putBoolean(
                "isBackgroundLocationPermissionGrant",
                value
            )
        }
    }

    /**
     * Fills menuItems section by section. The document entries need an open database and are
     * skipped without one, while the other sections are always rebuilt. Some sections read entries
     * made by earlier ones, so their order is part of the contract.
     */
    open fun prepareMenu() {
        //prepareDocMenu
        document@ run {
            // With no database the whole document section is skipped; entries stored by an earlier
            // call stay in the map.
            val database = Globals.CurrentDatabase?.Database ?: return@run
            // Document titles come from AgentSettings for this database, not from fixed strings.
            menuItems[R.drawable.doc_zayavka.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, SaleOrderActivity::class.java)
                        action = "New"
                        putExtra("DocType", "Order")
                    }
                    setIcon(R.drawable.doc_zayavka)
                    title = AgentSettings.getDocumentTitle(database, R.string.order)
                }
            menuItems[R.drawable.doc_prodaja.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, SaleOrderActivity::class.java)
                        action = "New"
                        putExtra("DocType", "Sale")
                    }
                    setIcon(R.drawable.doc_prodaja)
                    title = AgentSettings.getDocumentTitle(database, R.string.sale)
                }
            menuItems[R.drawable.doc_pokupka.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, BuyActivity::class.java)
                        action = "New"
                    }
                    setIcon(R.drawable.doc_pokupka)
                    title = AgentSettings.getDocumentTitle(database, R.string.buy)
                }
            menuItems[R.drawable.doc_pko.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, PKOActivity::class.java)
                        action = "New"
                    }
                    setIcon(R.drawable.doc_pko)
                    title = AgentSettings.getDocumentTitle(database, R.string.pko)
                }
            menuItems[R.drawable.doc_ankets.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, AnketaActivity::class.java)
                        action = "New"
                    }
                    setIcon(R.drawable.doc_ankets)
                    title = AgentSettings.getDocumentTitle(database, R.string.anketa)
                }
            menuItems[R.drawable.doc_inventory.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, InventoryActivity::class.java)
                        action = "New"
                    }
                    setIcon(R.drawable.doc_inventory)
                    title = AgentSettings.getDocumentTitle(database, R.string.inventory)
                }
            menuItems[R.drawable.new_client.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, NewClientActivity::class.java)
                        action = "New"
                    }
                    setIcon(R.drawable.new_client)
                    title = AgentSettings.getDocumentTitle(database, R.string.newClient)
                }
            // The cash-register operations entry carries the agent name, the locale as a language
            // tag and the currency code, taken when the menu is built.
            menuItems[R.drawable.fr_oper.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        // The context is built from the current parameters (!!), which exist here
                        // because database was non-null.
                        val ctxt = DrariLixContext(
                            Globals.context,
                            Globals.CurrentDatabase!!,
                            database
                        )
                        putExtra("AgentName", AgentInfo.getAgentName(ctxt))
                        putExtra("Locale", ctxt.locale.toLanguageTag())
                        putExtra("Currency", ctxt.currency.currencyCode)
                        setClass(Globals.context, FROperationActivity::class.java)
                    }
                    setIcon(R.drawable.fr_oper)
                    setTitle(R.string.cashRegister)
                }
        }

        //prepareRefMenu
        ref@ run {
            // The reference section must run before the other section, because
            // getReferencesIntent, called there, fetches the goods and clients entries with !!.
            menuItems[R.drawable.goods.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, GoodsActivity::class.java)
                    }
                    setIcon(R.drawable.goods)
                    setTitle(R.string.goods)
                }

            menuItems[R.drawable.clients.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, ClientsActivity::class.java)
                    }
                    setIcon(R.drawable.clients)
                    setTitle(R.string.clients)
                }
        }

        //prepareOtherMenu
        other@ run {
            // Each entry opens its screen through an explicit class intent; doc_reasons also
            // passes two extras to DocReasonsActivity.
            menuItems[R.drawable.journal_doc.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, JournalActivity::class.java)
                    }
                    setIcon(R.drawable.journal_doc)
                    setTitle(R.string.journal)
                }

            menuItems[R.drawable.doc_reasons.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DocReasonsActivity::class.java)
                        putExtra("INTENTINPUT_IS_SELECTED", false)
                        putExtra("TABLE_Name", "DocReason")
                    }
                    setIcon(R.drawable.doc_reasons)
                    setTitle(R.string.archive)
                }

            menuItems[R.drawable.journal_msg.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, MessageListActivity::class.java)
                    }
                    setIcon(R.drawable.journal_msg)
                    setTitle(R.string.messages)
                }
            menuItems[R.drawable.calender.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, CalendarActivity::class.java)
                    }
                    setIcon(R.drawable.calender)
                    setTitle(R.string.calendar)
                }
            menuItems[R.drawable.report.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, ReportViewer::class.java)
                    }
                    setIcon(R.drawable.report)
                    setTitle(R.string.reports)
                }
            menuItems[R.drawable.osm_logo.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, RouteActivity::class.java)
                    }
                    setIcon(R.drawable.osm_logo)
                    setTitle(R.string.route)
                }
            // The references entry opens MenuActivity with the goods and clients entries as they
            // stand when this line runs.
            menuItems[R.drawable.references.toString()] =
                DrariLixMenuItem().apply {
                    // The intent is built now, so a later change to goods availability shows only
                    // after prepareMenu runs again.
                    intent = getReferencesIntent()
                    setIcon(R.drawable.references)
                    setTitle(R.string.references)
                }
        }

        //prepareDataExchangeMenu
        dataExchange@ run {
            menuItems[R.drawable.data_into.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DataExchangeActivity::class.java)
                        action = "FullLoad"
                    }
                    setIcon(R.drawable.data_into)
                    setTitle(R.string.fullLoad)
                }
            menuItems[R.drawable.data_refresh.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DataExchangeActivity::class.java)
                        action = "Update"
                    }
                    setIcon(R.drawable.data_refresh)
                    setTitle(R.string.updateData)
                }
            // Opens the client list in multi-select mode with loadHistPlanReceiver, which starts
            // the history-plan load when client ids come back.
            menuItems[R.drawable.data_history.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, ClientsActivity::class.java)
                        action = "Multiselect"
                        putExtra(
                            "ResultReceiver",
                            loadHistPlanReceiver
                        )
                    }
                    setIcon(R.drawable.data_history)
                    setTitle(R.string.loadHistoryPlan)
                }
            menuItems[R.drawable.data_out.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DataExchangeActivity::class.java)
                        action = "SendDocs"
                    }
                    setIcon(R.drawable.data_out)
                    setTitle(R.string.sendDocs)
                }
            menuItems[R.drawable.data_photo_load.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DataExchangeActivity::class.java)
                        action = "LoadPhotos"
                    }
                    setIcon(R.drawable.data_photo_load)
                    setTitle(R.string.loadPhotos)
                }
            menuItems[R.drawable.data_photo.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DataExchangeActivity::class.java)
                        action = "SendPhotos"
                    }
                    setIcon(R.drawable.data_photo)
                    setTitle(R.string.sendPhotos)
                }
        }

        //prepareSettingsMenu
        settings@ run {
            // This section must run before other_root, whose external-devices entry fetches the
            // printer, cash-register and scanner entries with !!.
            menuItems[R.drawable.setup_db.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DatabasesSettingsActivity::class.java)
                    }
                    setIcon(R.drawable.setup_db)
                    setTitle(R.string.databases)
                }
            // Entries marked PasswordProtected pass that extra to their settings screens.
            menuItems[R.drawable.setup_printer.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        putExtra("PasswordProtected", true)
                        setClass(Globals.context, PrinterSettingsActivity::class.java)
                    }
                    setIcon(R.drawable.setup_printer)
                    setTitle(R.string.printer)
                }
            menuItems[R.drawable.setup_fr.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, FRSettingsActivity::class.java)
                        putExtra("PasswordProtected", true)
                    }
                    setIcon(R.drawable.setup_fr)
                    setTitle(R.string.cashRegister)
                }
            menuItems[R.drawable.scanner_barcode.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, ExternalBarcodeScannerSettingsActivity::class.java)
                        putExtra("PasswordProtected", true)
                    }
                    setIcon(R.drawable.scanner_barcode)
                    setTitle(R.string.barcodeScanner)
                }
            menuItems[R.drawable.deviceid.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DeviceIdActivity::class.java)
                        putExtra("PasswordProtected", true)
                    }
                    setIcon(R.drawable.deviceid)
                    setTitle(R.string.licensing)
                }
            menuItems[R.drawable.info.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, InfoSettingsActivity::class.java)
                    }
                    setIcon(R.drawable.info)
                    setTitle(R.string.about)
                }
            menuItems[R.drawable.colors.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, ColorsActivity::class.java)
                    }
                    setIcon(R.drawable.colors)
                    setTitle(R.string.appearance)
                }
            menuItems[R.drawable.software_update.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, DataExchangeActivity::class.java)
                        action = "UpdateApplication"
                    }
                    setIcon(R.drawable.software_update)
                    setTitle(R.string.updateApplication)
                }
            menuItems[R.drawable.connect.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        setClass(Globals.context, ConnectAccSystemActivity::class.java)
                    }
                    setIcon(R.drawable.connect)
                    setTitle(R.string.connectAccSystem)
                }
        }

        //prepareQuickLaunchButtons
        quick@ run {
            // Kept under literal string keys, not a drawable id's string, so any lookup must use
            // the same text.
            menuItems["17301577"] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        action = android.provider.Settings.ACTION_SETTINGS
                    }
                    setIcon(android.R.drawable.ic_menu_preferences)
                    setTitle(R.string.systemSettings)
                }
            menuItems["17301558"] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply {
                        action = Intent.ACTION_DIAL
                    }
                    setIcon(android.R.drawable.ic_menu_call)
                    setTitle(R.string.phone)
                }
        }

        // Entries that gather other entries; they must come after the sections they read.
        other_root@ run {
            // The data entry uses a listener instead of an intent, so onItemButtonClicked calls
            // it, and the item list is built at each click.
            menuItems[R.drawable.data.toString()] =
                DrariLixMenuItem().apply {
                    listener = MenuItem.OnMenuItemClickListener {
                        val intent = Intent()
                        intent.setClass(this@MainForm, MenuActivity::class.java)
                        intent.putExtra("Title", this@MainForm.getString(R.string.dataExchange))
                        intent.putExtra("Items", getDataExchangeItems())
                        startActivity(intent)
                        true
                    }
                    setIcon(R.drawable.data)
                    setTitle(R.string.dataExchange)
                }
            // The external-devices entry's list is fixed when the menu is built.
            menuItems[R.drawable.external_devices.toString()] =
                DrariLixMenuItem().apply {
                    // Reads entries from the settings section, which has already run.
                    intent = getExternalDeviceSettingsIntent()
                    setIcon(R.drawable.external_devices)
                    setTitle(R.string.externalDevices)
                }
            menuItems[R.drawable.settings.toString()] =
                DrariLixMenuItem().apply {
                    intent = Intent().apply { setClass(this@MainForm, MainSettingsActivity::class.java) }
                    setIcon(R.drawable.settings)
                    setTitle(R.string.settings)
                }
        }

        // Support and help entries are stored only when present; an earlier call's entries stay
        // when a later call returns null.
        createSupportMenuItems(this).let { (icon, help) ->
            icon?.let {
                menuItems[R.drawable.mobic.toString()] = icon
            }
            help?.let {
                menuItems[R.drawable.help.toString()] = help
            }
        }
    }

    /**
     * Shows an error when there is no open database, sets every entry's enabled flag from the
     * selection and load status, sets the alert text, and decides whether the task list is shown.
     */
    open fun updateAlert() {
        val textAlert = findViewById<View>(
            R.id.textAlert
        ) as TextView

        // A missing database and a closed one show the same error, and the method then continues.
        val database = Globals.CurrentDatabase?.Database
        if (database == null) {
            Log.alertError(
                this,
                getString(R.string.msgCannotOpenDb)
            )
        } else if (!database.isOpen) {
            Log.alertError(
                this,
                getString(R.string.msgCannotOpenDb)
            )
        }

        // Despite its name, this helper only disables: it sets enabled to false on the entry under
        // that id's key, if present.
        fun setMenuItemEnabled(intent: Int, menuItems: HashMap<String, DrariLixMenuItem>) =
            menuItems[intent.toString()]?.let { it.enabled = false }

        val menuItems = this.menuItems
        // Every entry starts enabled, and the branches below only take entries away.
        menuItems.forEach { (_, value) ->
            value.enabled = true
        }

        // The task widget shows only while a database is selected and no full load is required.
        var showTasks = true
        // With no database, the document, reference, journal, report, data, calendar and route
        // entries are disabled and the alert says no database is selected.
        if (Globals.CurrentDatabase == null) {
            setMenuItemEnabled(R.drawable.doc_zayavka, menuItems)
            setMenuItemEnabled(R.drawable.doc_zayavka, menuItems)
            setMenuItemEnabled(R.drawable.doc_prodaja, menuItems)
            setMenuItemEnabled(R.drawable.doc_pokupka, menuItems)
            setMenuItemEnabled(R.drawable.doc_pko, menuItems)
            setMenuItemEnabled(R.drawable.doc_ankets, menuItems)
            setMenuItemEnabled(R.drawable.new_client, menuItems)
            setMenuItemEnabled(R.drawable.doc_inventory, menuItems)
            setMenuItemEnabled(R.drawable.references, menuItems)
            setMenuItemEnabled(R.drawable.report, menuItems)
            setMenuItemEnabled(R.drawable.doc_reasons, menuItems)
            setMenuItemEnabled(R.drawable.journal_doc, menuItems)
            setMenuItemEnabled(R.drawable.journal_msg, menuItems)
            setMenuItemEnabled(R.drawable.data, menuItems)
            setMenuItemEnabled(R.drawable.calender, menuItems)
            setMenuItemEnabled(R.drawable.osm_logo, menuItems)

            // The alert grows to fit its text; otherwise it is collapsed to height 0.
            textAlert.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            textAlert.setText(R.string.msgDbNotSelected)
            showTasks = false
        } else {
            // True when daily full load is on and the last load was at least one calendar day
            // before today.
            var isCurrentDateEqualsFoundDate = false

            val currentDate = Calendar.getInstance()
            currentDate[Calendar.HOUR_OF_DAY] = 0
            currentDate[Calendar.MINUTE] = 0
            currentDate[Calendar.SECOND] = 0
            currentDate[Calendar.MILLISECOND] = 0

            // Last load date of the current parameters, truncated to midnight below like today's
            // date.
            val lastLoadDate = Calendar.getInstance()
            lastLoadDate.time = Globals.CurrentDatabase!!.lastLoadDate
            // Any year below 2000 counts as never loaded and forces a full load.
            val isLastLoadDateNotSet = !lastLoadDate.isSet(Calendar.YEAR) ||
                    lastLoadDate[Calendar.YEAR] < 2000

            lastLoadDate[Calendar.HOUR_OF_DAY] = 0
            lastLoadDate[Calendar.MINUTE] = 0
            lastLoadDate[Calendar.SECOND] = 0
            lastLoadDate[Calendar.MILLISECOND] = 0

            // Both dates are at midnight, so a whole day has passed once the difference reaches
            // 86,400,000 ms. Example: last load yesterday at 23:59, now today at 00:05, gives
            // exactly one day, so a full load is required when everydayFullLoad is set; a load
            // earlier today gives 0.
            isCurrentDateEqualsFoundDate = Globals.CurrentDatabase!!.everydayFullLoad &&
                    (currentDate.timeInMillis - lastLoadDate.timeInMillis) >= 1000L * 60L * 60L * 24L
            // Non-short-circuit or of the two reasons; either one forces a full load.
            val isMustFullLoad = isCurrentDateEqualsFoundDate or isLastLoadDateNotSet
            // Without a pending full load, document entries follow AgentSettings, fixed entries
            // are enabled, and the alert is collapsed.
            if (!isMustFullLoad) {
                menuItems[R.drawable.doc_zayavka.toString()]?.enabled =
                    AgentSettings.isOrderEnabled(Globals.CurrentDatabase!!.Database)
                menuItems[R.drawable.doc_prodaja.toString()]?.enabled =
                    AgentSettings.isSaleEnabled(Globals.CurrentDatabase!!.Database)
                menuItems[R.drawable.doc_pokupka.toString()]?.enabled =
                    AgentSettings.isBuyEnabled(Globals.CurrentDatabase!!.Database)
                menuItems[R.drawable.doc_pko.toString()]?.enabled =
                    AgentSettings.isPKOEnabled(Globals.CurrentDatabase!!.Database)
                menuItems[R.drawable.doc_ankets.toString()]?.enabled =
                    AgentSettings.isAnketaEnabled(Globals.CurrentDatabase!!.Database)
                menuItems[R.drawable.new_client.toString()]?.enabled =
                    AgentSettings.isNewClientEnabled(Globals.CurrentDatabase!!.Database)
                menuItems[R.drawable.doc_inventory.toString()]?.enabled =
                    AgentSettings.isInventoryEnabled(Globals.CurrentDatabase!!.Database)
                // These lookups use !!, so the reference and other sections of prepareMenu must
                // have run, which onResume ensures by calling it first.
                menuItems[R.drawable.goods.toString()]!!.enabled =
                    AgentSettings.isGoodsRefEnabled(Globals.CurrentDatabase!!.Database)
                // Forced on, overriding any earlier setting in this call.
                menuItems[R.drawable.references.toString()]!!.enabled = true
                menuItems[R.drawable.doc_reasons.toString()]!!.enabled = true
                menuItems[R.drawable.journal_doc.toString()]!!.enabled = true
                menuItems[R.drawable.journal_msg.toString()]!!.enabled = true
                menuItems[R.drawable.report.toString()]!!.enabled = true
                // Empty text with zero height hides the alert without changing its visibility.
                textAlert.text = ""
                // A height change on existing layout params is not re-measured by itself.
                textAlert.layoutParams.height = 0
            } else {
                menuItems[R.drawable.doc_zayavka.toString()]?.enabled =
                    false
                menuItems[R.drawable.doc_prodaja.toString()]?.enabled =
                    false
                menuItems[R.drawable.doc_pokupka.toString()]?.enabled =
                    false
                menuItems[R.drawable.doc_pko.toString()]?.enabled =
                    false
                menuItems[R.drawable.doc_ankets.toString()]?.enabled =
                    false
                menuItems[R.drawable.new_client.toString()]?.enabled =
                    false
                menuItems[R.drawable.doc_inventory.toString()]?.enabled =
                    false
                menuItems[R.drawable.report.toString()]!!.enabled =
                    false
                // A pending full load disables every document entry and reports, and shows the
                // full-load message.
                textAlert.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                textAlert.setText(R.string.msgMustFullLoad)
                showTasks = false
            }
        }

        // The task widget is rebuilt on every call and shown only when it has rows and tasks are
        // allowed.
        val widget = findViewById<View>(R.id.widgetTasks) as TaskListWidget
        widget.init()
        // An empty list hides the widget even when tasks are allowed.
        widget.visibility =
            if (widget.childCount > 0 && showTasks) View.VISIBLE else View.GONE
    }

    /**
     * Document grid contents: the enabled document kinds in a fixed order, then the journal and
     * data-exchange entries. With no open database the array is empty. Entries are fetched with
     * !!, so prepareMenu must have built the document section for this database.
     */
    open fun getDocItems(): Array<DrariLixMenuItem> {
        val items: MutableList<DrariLixMenuItem> = ArrayList()
        // An empty array leaves the document grid with no buttons.
        val database = Globals.CurrentDatabase?.Database ?: return items.toTypedArray()
        if (AgentSettings.isOrderEnabled(database)) {
            items.add(menuItems[R.drawable.doc_zayavka.toString()]!!)
        }
        if (AgentSettings.isSaleEnabled(database)) {
            items.add(menuItems[R.drawable.doc_prodaja.toString()]!!)
        }
        if (AgentSettings.isBuyEnabled(database)) {
            items.add(menuItems[R.drawable.doc_pokupka.toString()]!!)
        }
        if (AgentSettings.isPKOEnabled(database)) {
            items.add(menuItems[R.drawable.doc_pko.toString()]!!)
        }
        if (AgentSettings.isAnketaEnabled(database)) {
            items.add(menuItems[R.drawable.doc_ankets.toString()]!!)
        }
        if (AgentSettings.isInventoryEnabled(database)) {
            items.add(menuItems[R.drawable.doc_inventory.toString()]!!)
        }
        if (AgentSettings.isArchivEnabled(database)) {
            items.add(menuItems[R.drawable.doc_reasons.toString()]!!)
        }

        // Always appended when a database is open.
        items.add(menuItems[R.drawable.journal_doc.toString()]!!)
        items.add(menuItems[R.drawable.data.toString()]!!)

        return items.toTypedArray()
    }

    /**
     * Reference grid contents: clients, then new client and goods when the agent settings allow
     * them. With no database the array is empty and updateItems hides the grid and its divider.
     */
    open fun getRefItems(): Array<DrariLixMenuItem> {
        val items: MutableList<DrariLixMenuItem> = ArrayList()
        Globals.CurrentDatabase?.let {
            // Clients is added with every selected database.
            items.add(menuItems[R.drawable.clients.toString()]!!)
            val database = Globals.CurrentDatabase!!.Database
            if (AgentSettings.isNewClientEnabled(database)) {
                // Optional lookup, because the new-client entry exists only after the document
                // section ran for an open database.
                menuItems[R.drawable.new_client.toString()]?.let { items.add(it) }
            }
            if (AgentSettings.isGoodsRefEnabled(Globals.CurrentDatabase!!.Database)) {
                items.add(menuItems[R.drawable.goods.toString()]!!)
            }
        }
        return items.toTypedArray()
    }

    /**
     * Other grid contents: with a database, messages, reports, calendar, route, help if present
     * and the cash-register entry if a driver can be created; then always about, and support if
     * present.
     */
    open fun getOtherItems(): Array<DrariLixMenuItem> {
        val other: MutableList<DrariLixMenuItem> = ArrayList()
        Globals.CurrentDatabase?.let {
            other.add(menuItems[R.drawable.journal_msg.toString()]!!)
            other.add(menuItems[R.drawable.report.toString()]!!)
            other.add(menuItems[R.drawable.calender.toString()]!!)
            other.add(menuItems[R.drawable.osm_logo.toString()]!!)

            // Help is stored only when createSupportMenuItems found help for the database.
            menuItems[R.drawable.help.toString()]?.let { other.add(it) }

            val prefs = getSharedPreferences("Global", Context.MODE_PRIVATE)
            // The driver class named in the "FRDriver" preference is created by reflection through
            // its Context constructor. A missing name gives null; any failure is logged and also
            // gives null. The object is used only as a presence check.
            val driver: FRDriver? = try {
                val className = prefs.getString("FRDriver", null)
                if (null != className) {
                    Class.forName(className).getConstructor(Context::class.java)
                        .newInstance(this@MainForm) as FRDriver
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.logError(e)
                null
            }

            // The cash-register entry shows only when a driver could be created.
            driver?.let {
                menuItems[R.drawable.fr_oper.toString()]?.let { other.add(it) }
            }
        }
        // The about entry is added with or without a database, so the other grid always has a
        // button.
        other.add(menuItems[R.drawable.info.toString()]!!)
        menuItems[R.drawable.mobic.toString()]?.let { other.add(it) }
        return other.toTypedArray()
    }

    /**
     * Submenu for data exchange: full load, update, history plan, send documents, load photos and
     * send photos, in that order. Every entry comes from prepareMenu's data-exchange section,
     * which is built with or without a database.
     */
    fun getDataExchangeItems(): Array<DrariLixMenuItem> {
        val dataExchange: MutableList<DrariLixMenuItem> = ArrayList()

        dataExchange.add(menuItems[R.drawable.data_into.toString()]!!)
        dataExchange.add(menuItems[R.drawable.data_refresh.toString()]!!)
        dataExchange.add(menuItems[R.drawable.data_history.toString()]!!)
        dataExchange.add(menuItems[R.drawable.data_out.toString()]!!)
        dataExchange.add(menuItems[R.drawable.data_photo_load.toString()]!!)
        dataExchange.add(menuItems[R.drawable.data_photo.toString()]!!)
        val eventFullLoadOrUpdateCompleted = Globals.eventFullLoadOrUpdateCompleted

        return dataExchange.toTypedArray()
    }

    /**
     * Builds a MenuActivity intent whose "Items" extra holds the printer, cash-register and
     * scanner settings entries; they must already be in menuItems.
     */
    fun getExternalDeviceSettingsIntent(): Intent {
        val items: MutableList<DrariLixMenuItem> = ArrayList<DrariLixMenuItem>().apply {
            add(menuItems[R.drawable.setup_printer.toString()]!!)
            add(menuItems[R.drawable.setup_fr.toString()]!!)
            add(menuItems[R.drawable.scanner_barcode.toString()]!!)
        }

        return Intent().apply {
            setClass(this@MainForm, MenuActivity::class.java)
            putExtra("Title", getString(R.string.externalDevices))
            putExtra(
                "Items",
                items.toTypedArray()
            )
        }
    }

    /**
     * Builds a MenuActivity intent for references: goods, if allowed, then clients. With no
     * database the list is empty.
     */
    fun getReferencesIntent(): Intent {
        val items: MutableList<DrariLixMenuItem> = ArrayList()
        // Runs only with selected parameters; the database inside is passed to AgentSettings as it
        // is.
        Globals.CurrentDatabase?.let { params ->
            val database = params.Database
            if (AgentSettings.isGoodsRefEnabled(database)) {
                items.add(menuItems[R.drawable.goods.toString()]!!)
            }
            items.add(menuItems[R.drawable.clients.toString()]!!)
        }

        return Intent().apply {
            setClass(this@MainForm, MenuActivity::class.java)
            putExtra("Title", getString(R.string.references))
            putExtra(
                "Items",
                items.toTypedArray()
            )
        }
    }

    /**
     * Items for the trade submenu of the options menu: the enabled documents for the current
     * database, then the reference, journal, message, report, calendar and route entries in every
     * case. The cash-register entry is added last when a driver class can be created.
     */
    open fun getTradeItems(): Array<DrariLixMenuItem> {
        val items: MutableList<DrariLixMenuItem> = ArrayList()
        val database = Globals.CurrentDatabase?.Database
        database?.let {
            if (AgentSettings.isOrderEnabled(database)) {
                items.add(menuItems[R.drawable.doc_zayavka.toString()]!!)
            }
            if (AgentSettings.isSaleEnabled(database)) {
                items.add(menuItems[R.drawable.doc_prodaja.toString()]!!)
            }
            if (AgentSettings.isBuyEnabled(database)) {
                items.add(menuItems[R.drawable.doc_pokupka.toString()]!!)
            }
            if (AgentSettings.isPKOEnabled(database)) {
                items.add(menuItems[R.drawable.doc_pko.toString()]!!)
            }
            if (AgentSettings.isAnketaEnabled(database)) {
                items.add(menuItems[R.drawable.doc_ankets.toString()]!!)
            }
            if (AgentSettings.isInventoryEnabled(database)) {
                items.add(menuItems[R.drawable.doc_inventory.toString()]!!)
            }
            if (AgentSettings.isNewClientEnabled(database)) {
                items.add(menuItems[R.drawable.new_client.toString()]!!)
            }
            if (AgentSettings.isArchivEnabled(database)) {
                items.add(menuItems[R.drawable.doc_reasons.toString()]!!)
            }
        }

        // Added even without a database; they exist because prepareMenu builds these sections in
        // every case.
        items.add(menuItems[R.drawable.references.toString()]!!)
        items.add(menuItems[R.drawable.journal_doc.toString()]!!)
        items.add(menuItems[R.drawable.journal_msg.toString()]!!)
        items.add(menuItems[R.drawable.report.toString()]!!)
        items.add(menuItems[R.drawable.calender.toString()]!!)
        items.add(menuItems[R.drawable.osm_logo.toString()]!!)

        val prefs = getSharedPreferences("Global", Context.MODE_PRIVATE)
        // Same reflective driver check as in getOtherItems; a failure is logged and treated as no
        // driver.
        val driver: FRDriver? = try {
            val className = prefs.getString("FRDriver", null)
            if (null != className) {
                Class.forName(className).getConstructor(Context::class.java)
                    .newInstance(this@MainForm) as FRDriver
            } else {
                null
            }
        } catch (e: Exception) {
            Log.logError(e)
            null
        }
        // The driver object is not used further.
        if (driver != null) {
            menuItems[R.drawable.fr_oper.toString()]?.let { items.add(it) }
        }
        return items.toTypedArray()
    }

    /**
     * Rebuilds the three grids from the current menuItems; call after prepareMenu.
     */
    fun updateItems() {
        // The document adapter is kept in adapterDoc for updateIndicate.
        adapterDoc = ItemButtonAdapter(this, getDocItems())
        (findViewById<View>(R.id.gridDocItems) as GridView).adapter = adapterDoc
        val gridRefs =
            findViewById<View>(R.id.gridRefItems)
                as GridView
        val gridRefsDivider =
            findViewById<View>(R.id.grid_ref_items_divider)
        val refItems = getRefItems()
        // An empty reference list hides the grid and its divider instead of showing an empty grid.
        if (refItems.isNotEmpty()) {
            gridRefs.adapter = ItemButtonAdapter(this, refItems)
            gridRefs.visibility = View.VISIBLE
            gridRefsDivider.visibility = View.VISIBLE
        } else {
            gridRefs.visibility = View.GONE
            gridRefsDivider.visibility = View.GONE
        }
        (findViewById<View>(R.id.gridOtherItems) as GridView).adapter =
            ItemButtonAdapter(this, getOtherItems())
    }

    /**
     * Finds journal buttons in the document grid by matching their title to the journal string,
     * then registers a callback with ExchangeManager and sets the first unsent count. onResume
     * calls it after updateItems, so adapterDoc holds the current grid.
     */
    fun updateIndicate() {
        // Without a document adapter nothing is registered.
        adapterDoc?.let { adapter ->
            (adapter.items as Array<out MenuItem>?)?.filter {
                // Items are compared as CharSequence to the journal string for the current locale.
                it.title == getString(R.string.journal)
            }?.forEach { item ->
                documentSendUpdate = { nonSentDocCount: Int ->
                    (item as DrariLixMenuItem).value = nonSentDocCount
                    runOnUiThread {
                        adapter.notifyDataSetChanged()
                    }
                }
                // Registration uses the same instance lock as the removal in onPause.
                val instance = ExchangeManager.getInstance()
                synchronized(instance) {
                    (instance.b as HashSet<Any>).add(documentSendUpdate!!)
                }
                (item as DrariLixMenuItem).value =
                    getNonSendDoc()
                // Refreshes the grid so the count from getNonSendDoc shows at once; later counts
                // arrive through the callback, which posts the refresh to the UI thread.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Layout set in onCreate; it must contain the grids, spinner, navigation, alert and task
     * widget that this class looks up.
     */
    open fun getLayoutId(): Int {
        return R.layout.main_54
    }
}
