package ru.drarilix.multiversion.preferences

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.drarilix.common.DataLoader
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.databinding.ConnectAccSystemBinding
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.app.ItemButtonAdapter

/**
 * Connects the device to an accounting system: by scanning a QR code or by requesting
 * the device settings from the cloud server or a local Drarilix server.
 */
class ConnectAccSystemActivity: DataLoader() {
    lateinit var binding: ConnectAccSystemBinding

    /** Adapter of the accounting systems list. */
    var adapterAccSystems: ItemButtonAdapter? = null

    /** Listener for scanning the connection QR code. */
    val listenerBarcode: BarcodeListener = object : BarcodeListener {
        /**
         * Event of scanning a QR code.
         *
         * @param barcode Contains the QR code text describing the server settings.
         */
        override fun onBarcodeScanned(barcode: Barcode) {
            val activity = this@ConnectAccSystemActivity
            // a single scan is expected: stop listening
            ExternalBarcodeSource.detachBarcodeListener(this)

            // On any validation error the message is shown and the current list and frame stay
            // unchanged.
            try {
                // extract and validate the parameters of the QR code
                val parsedBarcode: ParsedBarcode = extractSettingsFromBarcode(barcode.barcode)

                DatabaseParams.getParamsByName(activity.database.toString())

                // accounting system settings taken from the QR code
                val info: AccSystemInfo = AccSystemInfo()
                info.deviceId = parsedBarcode.typeDeviceId
                info.version = parsedBarcode.version
                info.agentCode = parsedBarcode.idAgent

                // the code may contain information about the cloud server
                if (parsedBarcode.idAccSystem != null && parsedBarcode.idAccSystem.isNotBlank()
                    && !parsedBarcode.passwordAccSystem.isNullOrBlank()) {
                    info.useSkyServer = true
                    info.accSystemId = parsedBarcode.idAccSystem
                    info.accSystemPassword = parsedBarcode.passwordAccSystem.toString()
                } else {
                    info.useSkyServer = false
                    info.accSystemId = ""
                    info.accSystemPassword = ""
                }

                // the code may contain the local and the external server
                val localServer = Communication.Server()
                // Servers are added in a fixed order: local first, then external.
                if (parsedBarcode.serverLocal != null) {
                    localServer.descr = "В офисе"
                    localServer.address = parsedBarcode.serverLocal.address
                    localServer.port = parsedBarcode.serverLocal.port
                    info.servers.add(localServer)
                }

                val externalServer = Communication.Server()
                if (parsedBarcode.serverExternal != null) {
                    externalServer.descr = "Внешний"
                    externalServer.address = parsedBarcode.serverExternal.address
                    externalServer.port = parsedBarcode.serverExternal.port
                    info.servers.add(externalServer)
                }

                // sets the descr - a string type is needed for the list
                info.descr = "qrConnect"

                // replace the current list of settings by one record
                activity.adapterAccSystems = ItemButtonAdapter(activity)
                activity.adapterAccSystems!!.add(info)

                activity.adapterAccSystems?.notifyDataSetChanged()
                // showing a screen with the list and the selected connection
                activity.showSettings()

                // go to the completed frame
                activity.goToFrame(activity.binding.frameCompleted)
            } catch (e: MessageException) {
                Log.alertError(activity, e)
            }
        }
    }

    /**
     * Requests DeviceSettings from the cloud server or a local Drarilix server and parses its answer.
     *
     * @return value with new settings.
     */
    suspend fun getDeviceSettings(
        version: String,
        address: String?,
        port: Int,
        accSystemCode: String?,
        accSystemPassword: String?
    ): AccSystemInfo = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            // build the list of current device ids
            val deviceIds = getDeviceIds()
            // The request line is "КодыУстройства" followed by the non-empty ids, each after a
            // tab, e.g. "КодыУстройства\tA\tB". Empty ids are skipped so no empty fields are sent.
            val builder = StringBuilder("КодыУстройства")
            for (id in deviceIds.values) {
                if (id.isEmpty()) {
                    continue
                }
                builder.append("\t")
                builder.append(id)
            }

            // Globals.CurrentDatabase must be set before this runs.
            val config: DatabaseParams = Globals.CurrentDatabase!!
            val database: SQLiteDatabase = Globals.CurrentDatabase!!.Database!!
            val mc = DrariLixContext(this@ConnectAccSystemActivity, config, database)
            val exchange = DataExchange(mc, null)

            // The continuation must be resumed exactly once, so every resume below is followed by
            // a return. Only MessageException is passed on to the caller here.
            val settings = try {
                // With an address the given server and port are used. Without one the cloud
                // overload is called, which requires a non-null accSystemCode.
                if (address != null)
                    exchange.loadDeviceSettings(
                        port, address, accSystemCode, accSystemPassword,
                        version + "\r\nAndroid\r\n\r\nGetDeviceSettings\r\n" + builder
                    )
                else
                    exchange.loadDeviceSettings(
                        accSystemCode!!, accSystemPassword,
                        version + "\r\nAndroid\r\n\r\nGetDeviceSettings\r\n" + builder)
            } catch (e: MessageException) {
                continuation.resumeWithException(e)
                return@launch
            }

            // The reply is CRLF-separated and its first line is the status. A one-line reply is
            // always treated as an error and its text becomes the message, even if that text is
            // "OK".
            val lines = settings.split("\r\n").toTypedArray()
            if (lines.isNotEmpty()) {
                if (lines.size == 1) {  // answer with an error
                    continuation.resumeWithException(MessageException(lines[0]))
                    return@launch
                }
            } else {
                continuation.resumeWithException(MessageException("Empty answer"))
                return@launch
            }
            if (lines[0] != "OK") {
                continuation.resumeWithException(MessageException(lines[0]))
                return@launch
            }

            // settings received from the server
            val settingsFrom = AccSystemInfo()

            // filling the structure using the reply
            for (line in lines) {
                // Each line is "Key\tfield...". Lines with an unknown key or the wrong number of
                // fields are ignored, and the status line matches no key. A repeated single-value
                // key overwrites the earlier value, while each valid "Сервер" line adds another
                // server.
                if (line.startsWith("Название\t")) {
                    val parts = line.split("\t").toTypedArray()
                    if (parts.size == 2) {
                        settingsFrom.descr = parts[1]
                    }
                } else if (line.startsWith("Версия\t")) {
                    val parts = line.split("\t").toTypedArray()
                    if (parts.size == 2) {
                        settingsFrom.version = parts[1]
                    }
                } else if (line.startsWith("ОблачныйСервер\t")) {
                    val parts = line.split("\t").toTypedArray()
                    // Three fields are key, cloud id and password. Only a complete line switches
                    // on the cloud server.
                    if (parts.size == 3) {
                        settingsFrom.accSystemId = parts[1]
                        settingsFrom.accSystemPassword = parts[2]
                        settingsFrom.useSkyServer = true
                    }
                } else if (line.startsWith("Сервер\t")) {
                    val parts = line.split("\t").toTypedArray()
                    if (parts.size == 4) {
                        val server = Communication.Server()
                        // the description
                        server.descr = parts[1]
                        // and the address
                        server.address = parts[2]
                        // the port; a default one if it can't be parsed
                        try {
                            server.port = parts[3].toInt()
                        } catch (e: Exception) {
                            Log.logError(e)
                            server.port = 1234
                        }


                        settingsFrom.servers.add(server)
                    }
                } else if (line.startsWith("ИмяАгента\t")) {
                    val parts = line.split("\t").toTypedArray()
                    if (parts.size == 2) {
                        settingsFrom.agentName = parts[1]
                    }
                } else if (line.startsWith("КодАгента\t")) {
                    val parts = line.split("\t").toTypedArray()
                    if (parts.size == 2) {
                        settingsFrom.agentCode = parts[1]
                    }
                } else if (line.startsWith("КодУстройства\t")) {
                    val parts = line.split("\t").toTypedArray()
                    if (parts.size == 2) {
                        val code = parts[1]
                        // "АктивацияЧерезИнтернет" only sets the flag and "Демо" is skipped, so in
                        // both cases deviceId keeps its default.
                        if (code == "АктивацияЧерезИнтернет") {
                            settingsFrom.internetActivation = true
                        } else if (code != "Демо") {
                            settingsFrom.deviceId = parts[1]
                        }
                    }
                }
            }
            continuation.resume(settingsFrom)
        }
    }

    companion object {
        /** Server address and port taken from the QR code. */
        data class ServerPort(val address: String, val port: Int)

        /** Connection settings taken from the QR code. */
        data class ParsedBarcode(
            val version: String,
            val idAgent: String,
            val serverLocal: ServerPort?,
            val serverExternal: ServerPort?,
            val idAccSystem: String?,
            val passwordAccSystem: String?,
            val typeDeviceId: String
        )

        /**
         * Parses a server written as "address:port".
         *
         * @return `null` if the value is absent or blank.
         */
        @Throws(MessageException::class)
        fun checkServerPort(s: String?): ServerPort? {
            if (s != null && !s.isBlank()) {
                val list = s.split(":")
                if (list.size != 2) {
                    throw MessageException("QR-код: неверный сервер")
                }
                if (list[0].isBlank() || list[1].isBlank()) {
                    throw MessageException("QR-код: неверный сервер")
                }
                try {
                    return ServerPort(list[0], list[1].toInt())
                } catch (e: Exception) {
                    throw MessageException("QR-код: неверный сервер")
                }
            }
            return null
        }

        /**
         * Extracts the connection settings from the QR code text (URL query parameters) and validates them.
         */
        fun extractSettingsFromBarcode(barcode: String): ParsedBarcode {
            val uri = Uri.parse("http://localhost?" + barcode)
            val version = uri.getQueryParameter("v")
                ?: throw MessageException("QR-код: неверная версия БД")
            if (!Regex("\\d.\\d").matches(version)) {
                throw MessageException("QR-код: неверная версия БД")
            }
            val idAgent = uri.getQueryParameter("agId")
            if (idAgent == null || idAgent.isBlank()) {
                throw MessageException("QR-код: неверный код агента")
            }
            val serverLocal = checkServerPort(uri.getQueryParameter("srvL"))
            val serverExternal = checkServerPort(uri.getQueryParameter("srvE"))
            val idAccSystem = uri.getQueryParameter("accId")
            val passwordAccSystem = uri.getQueryParameter("accPwd")
            val typeDeviceId = uri.getQueryParameter("dId")
                ?: throw MessageException("QR-код: неверный тип кода устройства")
            // The device id type must match one of these four strings exactly, case included.
            if (typeDeviceId !in arrayOf("SDCARD", "IMEI", "DEVICEID", "INTERNET")) {
                throw MessageException("QR-код: неверный тип кода устройства")
            }
            val parsedBarcode = ParsedBarcode(
                version, idAgent, serverLocal, serverExternal, idAccSystem, passwordAccSystem, typeDeviceId
            )
            // either the cloud server or at least one server must be given
            if ((idAccSystem == null || idAccSystem.isBlank() || passwordAccSystem == null
                        || passwordAccSystem.isBlank()) && serverLocal == null && serverExternal == null) {
                throw MessageException("QR-код: неверный сервер или код учётной системы")
            }
            return parsedBarcode
        }
    }
}
