/*
 * Shows and edits the stored settings of one database, whose name comes in the launching intent's
 * "DatabaseName" extra. updateList reads DatabaseParams and builds a fixed sequence of ViewItem
 * rows, and the ViewAdapter hands clicks back to each row's onClick. Each row's onClick either
 * writes a value to DatabaseParams and calls updateList on the owner, or starts another settings
 * activity. The companion object checks the query string read from a settings QR code and writes
 * the parsed values into a DatabaseParams. It also sets the device-id type in the "Global" shared
 * preferences and replaces the database's servers.
 */
package ru.drarilix.multiversion.preferences

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import java.util.regex.Pattern
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.ViewAdapter
import ru.drarilix.multiversion.ViewItem
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.communication.ServerSettingsActivity
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.pelsatro.app.DeleteDatabaseListener
import ru.pelsatro.documents.GoodsListenerBarcode

class DatabaseSettingsActivity : DrariLixListActivity() {

    /**
     * Stays empty when the intent has no "DatabaseName" extra, because onCreate returns before
     * setting the title. Every row reads and writes DatabaseParams by this name.
     */
    var databaseName: String = ""
    /**
     * Detaches the listener that onOptionsItemSelected attached, so ExternalBarcodeSource stops
     * delivering scans to this activity once it closes.
     */
    override fun finish() {
        ExternalBarcodeSource.detachBarcodeListener(listenerBarcode)
        super.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, the early return skips setActionBarTitle, and onResume still builds the
        // list for the empty name.
        databaseName = intent.getStringExtra("DatabaseName")
            ?: return
        setActionBarTitle(databaseName)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.database_settings, menu)
        menu.findItem(R.id.scanBarcode).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The listener is attached before the camera scanner starts, so the scanned QR code
        // reaches listenerBarcode. The call falls through to super for every item, including this
        // one.
        if (item.itemId == R.id.scanBarcode) {
            ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)
            ExternalBarcodeSource.startCameraBarcodeScanner(this, arrayOf(BarcodeFormat.QR_CODE))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilding on each resume picks up changes made in ServerSettingsActivity or
     * SkyServerSettingsActivity once the user returns here.
     */
    public override fun onResume() {
        super.onResume()
        updateList()
    }

    /**
     * Builds a fresh adapter each call. The row order is version, agent code, everyday-full-load
     * checkbox, servers header, sky-server row, one row per server, add-server row,
     * delete-database row. Rows capture their values at build time, so every change must be
     * followed by another updateList to show the new state.
     */
    fun updateList() {
        val dbParams = DatabaseParams.getParamsByName(databaseName)
        val items = mutableListOf<ViewItem>()
        items.add(AgentCodeItem(this, dbParams.version, CLASSID_VERSION))
        items.add(AgentCodeItem(this, dbParams.agentCode ?: "", CLASSID_AGENTCODE))
        items.add(SkyServerItem(this, dbParams.everydayFullLoad, ID_EVERYDAYFULLLOAD))
        items.add(ServersHeaderItem(this, ID_SERVERS))
        items.add(SkyServerItem(this, dbParams.useSkyServer, ID_SKYSERVER))
        for (server in DatabaseParams.getParamsByName(databaseName).servers) {
            items.add(ServerItem(this, server))
        }
        items.add(AddServerItem(this))
        items.add(ServersHeaderItem(this, ID_DELETEDATABASE))
        val adapter = ViewAdapter(items.toTypedArray())
        listAdapter = adapter
        // The same adapter serves as item-click and long-click listener, dispatching to the
        // ViewItem at the clicked position.
        listView.onItemClickListener = adapter
        listView.onItemLongClickListener = adapter
    }

    /**
     * One class serves two rows: classId CLASSID_AGENTCODE shows and edits the agent code, and any
     * other classId shows and edits the database version. For the version row, agentCode actually
     * holds dbParams.version.
     */
    class AgentCodeItem(private val owner: DatabaseSettingsActivity,
                        private val agentCode: String, private val classId: Int) : ViewItem() {

        override fun getView(): View {
            return when (classId) {
                CLASSID_AGENTCODE -> {
                    val view = owner.layoutInflater.inflate(android.R.layout.simple_list_item_2, null) as ViewGroup
                    val tvText1 = view.findViewById<TextView>(android.R.id.text1)
                    val tvText2 = view.findViewById<TextView>(android.R.id.text2)
                    tvText1.setText(R.string.labelAgentCode)
                    tvText2.text = agentCode
                    view
                }
                else -> {
                    val view = owner.layoutInflater.inflate(android.R.layout.simple_list_item_2, null) as ViewGroup
                    val tvText1 = view.findViewById<TextView>(android.R.id.text1)
                    val tvText2 = view.findViewById<TextView>(android.R.id.text2)
                    tvText1.setText(R.string.labelVersion)
                    tvText2.text = agentCode
                    view
                }
            }
        }

        /**
         * The agent-code branch writes the "AgentCode" preference straight from the edit text. The
         * version branch sets DatabaseParams.version through its property.
         */
        override fun onClick() {
            val activity = owner
            when (classId) {
                CLASSID_AGENTCODE -> {
                    MaterialAlertDialogBuilder(owner)
                        .apply {
                            val input = EditText(owner)
                            input.setSingleLine()
                            input.setText(this@AgentCodeItem.agentCode)
                            setView(input)
                            setTitle(R.string.labelAgentCode)
                            setPositiveButton(R.string.ok) { _, _ ->
                                val params =
                                    DatabaseParams.getParamsByName(activity.databaseName)
                                val editor = params.Preferences.edit()
                                editor.putString("AgentCode", input.text.toString())
                                // apply writes asynchronously, but the in-memory preferences
                                // already hold the new value, so the updateList right after reads
                                // it.
                                editor.apply()
                                activity.updateList()
                            }
                        }.show()
                }
                else -> {
                    // The material builder is used only when the theme defines actionBarStyle
                    val value = TypedValue()
                    val useMaterial = activity.theme.resolveAttribute(R.attr.actionBarStyle, value, true)
                    val materialBuilder = if (useMaterial) MaterialAlertDialogBuilder(owner) else null
                    val builder = if (useMaterial) null else AlertDialog.Builder(owner)
                    val versions = activity.resources.getStringArray(R.array.database_versions)
                    // The chosen version is stored only when the dialog is confirmed
                    val selected = StringBuilder(agentCode)
                    // Gives -1 when the stored version is not in R.array.database_versions, which
                    // shows the list with nothing checked. Pressing OK without choosing then
                    // stores the old value unchanged.
                    val checkedItem = versions.indexOf(agentCode)
                    val onSelect = DialogInterface.OnClickListener { _, which ->
                        selected.setLength(0)
                        selected.append(versions[which])
                    }
                    if (materialBuilder != null)
                        materialBuilder.setSingleChoiceItems(versions, checkedItem, onSelect)
                    else
                        builder?.setSingleChoiceItems(versions, checkedItem, onSelect)
                    if (materialBuilder != null)
                        materialBuilder.setTitle(R.string.labelVersion)
                    else
                        builder?.setTitle(R.string.labelVersion)
                    val onConfirm = DialogInterface.OnClickListener { _, _ ->
                        DatabaseParams.getParamsByName(activity.databaseName).version = selected.toString()
                        activity.updateList()
                    }
                    if (materialBuilder != null)
                        materialBuilder.setPositiveButton(R.string.ok, onConfirm)
                    else
                        builder?.setPositiveButton(R.string.ok, onConfirm)
                    // Exactly one of the two builders is non-null, so the !! only runs when the
                    // material builder was not created.
                    materialBuilder?.show() ?: builder!!.show()
                }
            }
        }
    }

    /**
     * classId ID_SERVERS gives a non-clickable section header. Any other classId, used with
     * ID_DELETEDATABASE, gives the delete-database row.
     */
    class ServersHeaderItem(private val owner: DatabaseSettingsActivity, private val classId: Int) : ViewItem() {
        override fun getView(): View {
            return when (classId) {
                ID_SERVERS -> {
                    val tvHeader = TextView(owner)
                    tvHeader.setText(R.string.servers)
                    tvHeader.setTextAppearance(owner, android.R.style.TextAppearance_Medium)
                    tvHeader
                }
                else -> {
                    val view = owner.layoutInflater.inflate(R.layout.settings_list_item, null) as TextView
                    view.setText(R.string.deleteDatabase)
                    view
                }
            }
        }

        override fun onClick() {
            when (classId) {
                // The header row ignores clicks.
                ID_SERVERS -> {

                }
                else -> {
                    val activity = owner
                    // The material builder is used only when the theme defines actionBarStyle
                    val value = TypedValue()
                    val useMaterial = activity.theme.resolveAttribute(R.attr.actionBarStyle, value, true)
                    val materialBuilder = if (useMaterial) MaterialAlertDialogBuilder(owner) else null
                    val builder = if (useMaterial) null else AlertDialog.Builder(owner)
                    // The database name is substituted into the confirmation text. For a database
                    // "Main", the message carries "Main" in place of its format placeholder.
                    val message = String.format(activity.getString(R.string.msgDeleteDatabase), activity.databaseName)
                    if (materialBuilder != null)
                        materialBuilder.setMessage(message)
                    else
                        builder?.setMessage(message)
                    // Only the yes button acts, through DeleteDatabaseListener with this activity
                    // as owner. No closes the dialog with a null listener.
                    val listener = DeleteDatabaseListener(owner)
                    if (materialBuilder != null)
                        materialBuilder.setPositiveButton(R.string.yes, listener)
                    else
                        builder?.setPositiveButton(R.string.yes, listener)
                    if (materialBuilder != null)
                        materialBuilder.setNegativeButton(R.string.no, null)
                    else
                        builder?.setNegativeButton(R.string.no, null)
                    materialBuilder?.show() ?: builder!!.show()
                }
            }
        }
    }


    /**
     * Shared by this activity and SkyServerSettingsActivity, so owner is typed as the common base
     * and cast per classId. ID_SKYSERVER and ID_EVERYDAYFULLLOAD rows need a
     * DatabaseSettingsActivity owner, and ID_USESKYSERVER needs a SkyServerSettingsActivity owner.
     * Any other classId throws in getView.
     */
    class SkyServerItem(private val owner: DrariLixListActivity, private val enabled: Boolean, private val classId: Int) : ViewItem() {

        /**
         * Lets SkyServerSettingsActivity build its checkbox row with classId fixed to
         * ID_USESKYSERVER. The ListView argument is not used.
         */
        constructor(activity: SkyServerSettingsActivity, enabled: Boolean, view: ListView) : this(activity, enabled, ID_USESKYSERVER) {

        }

        override fun getView(): View {
            when (classId) {
                ID_SKYSERVER -> {
                    val owner = this.owner as DatabaseSettingsActivity
                    val view = owner.layoutInflater.inflate(android.R.layout.simple_list_item_2, null) as ViewGroup
                    val tvText1 = view.findViewById<TextView>(android.R.id.text1)
                    val tvText2 = view.findViewById<TextView>(android.R.id.text2)

                    tvText1.setText(R.string.skyServer)
                    tvText2.setText(if (enabled) R.string.used else R.string.notUsed)

                    return view
                }
                ID_USESKYSERVER -> {
                    val owner = this.owner as SkyServerSettingsActivity
                    val view = owner.layoutInflater.inflate(android.R.layout.simple_list_item_multiple_choice, null) as CheckedTextView
                    val scale = owner.resources.displayMetrics.density
                    // Converts 56 dp to pixels. At density 2.0 the row is 112 px high, and at 1.5
                    // it is 84 px.
                    val height = (56 * scale).roundToInt()
                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    view.setText(R.string.useSkyServer)
                    view.isChecked = enabled
                    return view
                }
                ID_EVERYDAYFULLLOAD -> {
                    val owner = this.owner as DatabaseSettingsActivity
                    val view = owner.layoutInflater.inflate(android.R.layout.simple_list_item_multiple_choice, null) as CheckedTextView
                    val scale = owner.resources.displayMetrics.density
                    val height = (56 * scale).roundToInt()
                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    view.setText(R.string.everyDayFullLoad)
                    view.isChecked = enabled
                    return view
                }
                else -> throw RuntimeException()
            }
        }

        override fun onClick() {
            when (classId) {
                // Opens SkyServerSettingsActivity for the same database. The used/not-used text
                // refreshes through onResume when the user returns.
                ID_SKYSERVER -> {
                    val owner = this.owner as DatabaseSettingsActivity
                    val intent = Intent()
                    intent.setClass(owner, SkyServerSettingsActivity::class.java)
                    intent.putExtra("DatabaseName", owner.databaseName)
                    owner.startActivity(intent)
                }
                ID_USESKYSERVER -> {
                    val owner = this.owner as SkyServerSettingsActivity
                    val dbParams = DatabaseParams.getParamsByName(owner.databaseName)
                    // && binds tighter than ||. Turning the flag off is always allowed, while
                    // turning it on needs both the account-system code and password to be
                    // non-empty. For example, with the flag off and an empty code, the error alert
                    // is shown and nothing is stored.
                    if (dbParams.useSkyServer || dbParams.accSystemCode != "" && dbParams.accSystemPassword != "") {
                        // Flips the value captured when the row was built, and updateList then
                        // builds a row holding the new value.
                        dbParams.useSkyServer = !enabled
                        owner.updateList()
                    } else {
                        Log.alertError(owner, owner.getString(R.string.error), owner.getString(R.string.msgEmptySkyServerSettings), null)

                    }
                }
                ID_EVERYDAYFULLLOAD -> {
                    val owner = this.owner as DatabaseSettingsActivity
                    val dbParams = DatabaseParams.getParamsByName(owner.databaseName)
                    dbParams.everydayFullLoad = !enabled
                    owner.updateList()
                }
            }
        }
    }

    /**
     * Shows one Communication.Server. Its descr is also the key passed to ServerSettingsActivity
     * as "ServerName".
     */
    class ServerItem(private val owner: DatabaseSettingsActivity, private val server: Communication.Server) : ViewItem() {
        override fun getView(): View {
            val view = owner.layoutInflater.inflate(android.R.layout.simple_list_item_2, null) as ViewGroup
            val tvText1 = view.findViewById<TextView>(android.R.id.text1)
            val tvText2 = view.findViewById<TextView>(android.R.id.text2)
            tvText1.text = server.descr
            if (server.address.isEmpty())
                tvText2.setText(R.string.noServerAddress)
            else
                tvText2.text = server.address + ":" + server.port.toString()
            return view
        }

        override fun onClick() {
            val intent = Intent()
            intent.putExtra("DatabaseName", owner.databaseName)
            intent.putExtra("ServerName", server.descr)
            intent.setClass(owner, ServerSettingsActivity::class.java)
            owner.startActivity(intent)
        }
    }

    class AddServerItem(private val owner: DatabaseSettingsActivity) : ViewItem() {
        override fun getView(): View {
            val tvAddServer = owner.layoutInflater.inflate(R.layout.settings_list_item, null) as TextView
            tvAddServer.setText(R.string.addServer)
            return tvAddServer
        }

        /**
         * Asks for a server name, then opens ServerSettingsActivity for it. A name that getServer
         * already finds is not created again; its existing settings are opened instead.
         */
        override fun onClick() {
            val activity = owner
            MaterialAlertDialogBuilder(owner)
                .apply {
                    val et = EditText(owner)
                    et.setSingleLine()
                    setView(et)
                    setTitle(R.string.serverName)
                    setPositiveButton(R.string.ok) { _, _ ->
                        val params = DatabaseParams.getParamsByName(activity.databaseName)
                        if (params.getServer(et.text.toString()) == null) {
                            val server = Communication.Server()
                            server.descr = et.text.toString()
                            try {
                                params.setServer(server)
                            } catch (e: MessageException) {
                                Log.alertError(activity, e)
                                return@setPositiveButton
                            }
                        }
                        val intent = Intent()
                        intent.setClass(activity, ServerSettingsActivity::class.java)
                        intent.putExtra("DatabaseName", activity.databaseName)
                        intent.putExtra("ServerName", et.text.toString())
                        activity.startActivity(intent)
                    }
                }.show()
        }
    }

    /**
     * Built with this activity as its argument when the activity is constructed.
     * onOptionsItemSelected attaches it and finish detaches it.
     */
    private val listenerBarcode = GoodsListenerBarcode(this)

    companion object {
        // The checked content of a settings QR code. The servers and the account-system id and
        // password may be absent, and the other fields are always present.
        data class ParsedBarcode(val version: String, val idAgent: String,
                                 val serverLocal: ServerPort?, val serverExternal: ServerPort?,
                                 val idAccSystem: String?, val passwordAccSystem: String?, val typeDeviceId: String)

        data class ServerPort(val address: String, val port: Int)

        // Row kinds are told apart only within one item class, so equal values here, such as
        // ID_SKYSERVER and ID_SERVERS, do not clash.
        private const val ID_SKYSERVER = 0
        private const val ID_SERVERS = 0
        private const val ID_USESKYSERVER = 2
        private const val ID_DELETEDATABASE = 1
        // Internal rather than private, unlike its neighbours, so it is visible outside this class
        // within the module.
        internal const val ID_EVERYDAYFULLLOAD = 1

        private const val CLASSID_AGENTCODE = 0
        private const val CLASSID_VERSION = 1

        // The barcode text is treated as a query string by prefixing a dummy URL, so Uri decodes
        // the parameters. For "v=1.2&agId=7&srvL=srv:8080&dId=IMEI" the result has version "1.2",
        // agent "7", local server srv:8080, no external server and no account-system data. Each
        // failed check throws MessageException.
        internal fun extractSettingsFromBarcode(barcode: String): ParsedBarcode {
            val uri = Uri.parse("http://localhost?${barcode}")
            val version = uri.getQueryParameter("v") ?: throw MessageException("QR-код: неверная версия БД")
            // matches() needs the whole string to be one digit, a dot and one digit, so "1.2"
            // passes while "1.10" and "12" fail.
            if (!Pattern.compile("\\d\\.\\d").matcher(version).matches())
                throw MessageException("QR-код: неверная версия БД")
            val idAgent = uri.getQueryParameter("agId")
            if (idAgent.isNullOrBlank())
                throw MessageException("QR-код: неверный код агента")
            val serverLocal = checkServerPort(uri.getQueryParameter("srvL"))
            val serverExternal = checkServerPort(uri.getQueryParameter("srvE"))
            val idAccSystem = uri.getQueryParameter("accId")
            val passwordAccSystem = uri.getQueryParameter("accPwd")
            val typeDeviceId = uri.getQueryParameter("dId")
            // The device-id type must exactly equal one of the four listed values, including case.
            if (typeDeviceId == null || !arrayOf("SDCARD", "IMEI", "DEVICEID", "INTERNET").contains(typeDeviceId))
                throw MessageException("QR-код: неверный тип кода устройства")
            val result = ParsedBarcode(version, idAgent, serverLocal, serverExternal, idAccSystem, passwordAccSystem, typeDeviceId)
            // The code must name a usable connection: either both account-system id and password,
            // or at least one server. An id without a password and no srvL or srvE is rejected.
            if ((idAccSystem.isNullOrBlank() || passwordAccSystem.isNullOrBlank()) &&
                serverLocal == null && serverExternal == null)
                throw MessageException("QR-код: неверный сервер или код учётной системы")
            return result
        }

        // A missing or blank value means no server. Otherwise the text must be exactly "host:port"
        // with both parts non-blank and an integer port. "srv:8080" gives ServerPort("srv", 8080),
        // while "srv", "a:b:c" and "srv:x" throw.
        private fun checkServerPort(text: String?): ServerPort? {
            if (text.isNullOrBlank())
                return null
            val strs = text.split(":")
            if (strs.size != 2)
                throw MessageException("QR-код: неверный сервер")
            if (strs[0].isBlank() || strs[1].isBlank())
                throw MessageException("QR-код: неверный сервер")
            try {
                return ServerPort(strs[0], strs[1].toInt())
            } catch (e: Exception) {
                throw MessageException("QR-код: неверный сервер")
            }
        }

        // Expects a barcode already checked by extractSettingsFromBarcode, and overwrites the
        // version, agent code, full-load flag, account-system data and server list of params.
        internal fun storeSettingsFromBarcode(params: DatabaseParams, barcode: ParsedBarcode) {
            Globals.context
                .getSharedPreferences("Global", Context.MODE_PRIVATE)
                .edit()
                .putString("DeviceIdType", barcode.typeDeviceId)
                .commit()
            params.version = barcode.version
            val editor = params.Preferences.edit()
            editor.putString("AgentCode", barcode.idAgent)
            editor.apply()
            // A scanned configuration always starts with everyday full load off.
            params.everydayFullLoad = false
            // The sky server is switched on only when the code carries both the account-system
            // id and its password.
            if (!barcode.idAccSystem.isNullOrBlank() && !barcode.passwordAccSystem.isNullOrBlank()) {
                params.useSkyServer = true
                params.accSystemCode = barcode.idAccSystem
                params.accSystemPassword = barcode.passwordAccSystem
            } else {
                // Clearing the code and password along with the flag leaves no account-system data
                // from an earlier setup.
                params.useSkyServer = false
                params.accSystemCode = ""
                params.accSystemPassword = ""
            }
            // Calls deleteServer for every server listed before the scan, so only the servers
            // carried by the code are added below.
            for (server in params.servers) {
                params.deleteServer(server.descr)
            }
            // The local and external servers are stored under two fixed descriptions. These become
            // the names under which ServerItem opens them.
            if (barcode.serverLocal != null) {
                val server = Communication.Server()
                server.descr = "В офисе"
                server.address = barcode.serverLocal.address
                server.port = barcode.serverLocal.port
                params.setServer(server)
            }
            if (barcode.serverExternal != null) {
                val server = Communication.Server()
                server.descr = "Внешний"
                server.address = barcode.serverExternal.address
                server.port = barcode.serverExternal.port
                // setServer may throw MessageException, which propagates to the caller after the
                // earlier settings have already been written.
                params.setServer(server)
            }
        }
    }
}
