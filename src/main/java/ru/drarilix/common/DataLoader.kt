package ru.drarilix.common

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import kotlinx.coroutines.runBlocking
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.databinding.ConnectAccSystemBinding
import ru.drarilix.multiversion.preferences.AccSystemInfo
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivityClickListener
import ru.drarilix.multiversion.preferences.DeviceIds
import ru.drarilix.multiversion.preferences.OnCompletedPrevClickListener
import ru.drarilix.multiversion.preferences.onUdpPacket
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketTimeoutException
import java.util.Timer

/**
 * Base of the connection wizard (ConnectAccSystemActivity): its frames, the database it sets up,
 * the LAN discovery socket with its receiver thread and timer, and the device-settings query.
 */
abstract class DataLoader : CommonMaterialActivity() {
    /** The database whose settings the wizard writes; the current one unless another is picked. */
    lateinit var database: DatabaseParams
    /** UDP socket of the LAN discovery ("Discover" broadcasts and their answers). */
    var socket: DatagramSocket? = null
    /** Timer that repeats the discovery broadcast. */
    var searchTimer: Timer? = null

    /** Receives the discovery answers until the activity is destroyed; each one is queried. */
    val udpBroadcastReceiver = Thread {
        val buffer = ByteArray(1024)
        while (!isDestroyed) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                (socket ?: break).receive(packet)
            } catch (e: SocketTimeoutException) {
                continue
            } catch (e: Exception) {
                break
            }
            runBlocking { wizard.onUdpPacket(packet) }
        }
    }

    private val wizard get() = this as ConnectAccSystemActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connect_acc_system)
        fun <T : View> v(id: Int): T = findViewById(id)
        wizard.binding = ConnectAccSystemBinding(v(android.R.id.content), v(R.id.buttonCompletedNext), v(R.id.buttonCompletedPrev),
            v(R.id.buttonConnectionMethodNext), v(R.id.buttonConnectionMethodPrev), v(R.id.buttonDatabaseNext),
            v(R.id.buttonDatabasePrev), v(R.id.buttonDirectConnectNext), v(R.id.buttonDirectConnectPrev),
            v(R.id.buttonSearchResultsNext), v(R.id.buttonSearchResultsPrev), v(R.id.buttonSkyParametersNext),
            v(R.id.buttonSkyParametersPrev), v(R.id.editCode1), v(R.id.editCode2), v(R.id.editCode3), v(R.id.editPassword),
            v(R.id.editServerAddress), v(R.id.editServerPort), v(R.id.frameCompleted), v(R.id.frameConnectionMethod),
            v(R.id.frameDatabase), v(R.id.frameDirectConnectParameters), v(R.id.frameSearchResults), v(R.id.frameSkyParameters),
            v(R.id.listAccSystems), v(R.id.listDatabases), v(R.id.radioSearchAccSystemLocalNet),
            v<RadioButton>(R.id.radioSearchAccSystemQRCode), v(R.id.radioSearchAccSystemSky), v(R.id.textConnectResult),
            v(R.id.textResultDescr))
        val b = wizard.binding
        // the buttons in the order of the click listeners' class ids
        listOf(b.buttonDatabasePrev, b.buttonDatabaseNext, b.buttonConnectionMethodPrev, b.buttonSearchResultsNext,
            b.buttonSkyParametersPrev, b.buttonSkyParametersNext, b.buttonDirectConnectPrev, b.buttonDirectConnectNext,
            b.buttonCompletedNext).forEachIndexed { i, button -> button.setOnClickListener(ConnectAccSystemActivityClickListener(wizard, i)) }
        listOf<Button>(b.buttonCompletedPrev, b.buttonConnectionMethodNext, b.buttonSearchResultsPrev)
            .forEachIndexed { i, button -> button.setOnClickListener(OnCompletedPrevClickListener(wizard, i)) }

        // A new install has no database yet: the wizard sets up the first one (the current one, as
        // the device-settings query and the apply step need).
        if (Globals.CurrentDatabase == null && DatabaseParams.getAllDatabasePreferences().isEmpty())
            Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("1").apply { OpenDatabase() }
        val databases = DatabaseParams.getAllDatabasePreferences()
        database = Globals.CurrentDatabase ?: databases.first()
        b.listDatabases.choiceMode = ListView.CHOICE_MODE_SINGLE
        b.listDatabases.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, databases)
        b.listDatabases.setItemChecked(databases.indexOf(database), true)
        b.listDatabases.setOnItemClickListener { _, _, position, _ -> database = databases[position] }
    }

    override fun onDestroy() {
        searchTimer?.cancel()
        socket?.close()
        super.onDestroy()
    }

    /** Shows the given frame of the wizard and hides the others. */
    fun goToFrame(frame: View) {
        val b = wizard.binding
        for (f in listOf(b.frameDatabase, b.frameConnectionMethod, b.frameSkyParameters, b.frameDirectConnectParameters,
            b.frameSearchResults, b.frameCompleted)) f.visibility = if (f === frame) View.VISIBLE else View.GONE
    }

    /** Describes the selected accounting system's settings on the completed frame. */
    fun showSettings() {
        val info = wizard.adapterAccSystems?.context as AccSystemInfo? ?: return
        val text = StringBuilder(info.descr).append('\n')
        if (info.agentName.isNotEmpty()) text.append(info.agentName).append('\n')
        text.append(getString(R.string.wizardVersion, info.version, info.agentCode)).append('\n')
        if (info.useSkyServer) text.append(getString(R.string.accSystemCode)).append(": ").append(info.accSystemId).append('\n')
        for (server in info.servers) text.append(server.descr).append(": ").append(server.address).append(':').append(server.port).append('\n')
        wizard.binding.textResultDescr.text = text
    }

    /**
     * Asks a server (by address and port) or the cloud (by code and password) for the device settings
     * of the database's version. A failure is shown on the search results frame and gives null.
     */
    suspend fun queryAccSystemInfo(address: String?, port: Int, accSystemCode: String?, accSystemPassword: String?): AccSystemInfo? =
        try {
            wizard.getDeviceSettings(database.version, address, port, accSystemCode, accSystemPassword)
        } catch (e: Exception) {
            Log.logError(e)
            runOnUiThread { wizard.binding.textConnectResult.text = e.message ?: e.toString() }
            null
        }

    companion object {
        /** This device's codes by DeviceIdType: SDCARD0…, IMEI and DEVICEID. */
        @JvmStatic
        fun getDeviceIds(): Map<String, String> {
            val ids = DeviceIds(Globals.context)
            val map = LinkedHashMap<String, String>()
            ids.sdcardId.forEachIndexed { i, id -> map["SDCARD$i"] = id }
            map["IMEI"] = ids.imei
            map["DEVICEID"] = ids.serialNumber
            return map
        }
    }
}
