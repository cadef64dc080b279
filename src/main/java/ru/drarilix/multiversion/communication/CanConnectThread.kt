/*
 * Tries to connect a Communication on a separate thread using the database parameters, system
 * credentials, firm list and activation info. Any failure is shown through the message receiver
 * and clears the shared result flag. Interrupting the thread first disconnects the connection
 * stored in TmpComm.
 */
package ru.drarilix.multiversion.communication

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

class CanConnectThread(
    private val dbParams: DatabaseParams,
    private val systemCode: String,
    private val systemPassword: String,
    private val useSkyServer: Boolean,
    private val context: Context,
    private val msgReceiver: Communication.MessageReceiver,
    private val result: AtomicBoolean
) : Thread() {

    /**
     * Assigned in run before Connect; while null, interrupt has nothing to disconnect.
     */
    var TmpComm: Communication? = null

    override fun interrupt() {
        // Blocks the calling thread until Disconnect finishes; its errors are ignored so
        // super.interrupt still runs.
        runBlocking(Dispatchers.IO) {
            val c = TmpComm
            if (c != null)
                try {
                    c.Disconnect()
                } catch (_: Throwable) {
                }
        }
        super.interrupt()
    }

    override fun run() {
        val params = dbParams
        try {
            val agentId = params.agentCode
            val c = Communication(Globals.context, params.versionCode, 60).also { TmpComm = it }
            c.Connect(
                systemCode, systemPassword, useSkyServer,
                params.defaultServer, Communication.DataExchangeModeEnum.StringData,
                agentId, params.firms.joinToString(", ", transform = TrafficTrackFirmLabel),
                DataExchange.getActivationInfo(context), msgReceiver
            )
        } catch (e: Throwable) {
            msgReceiver.showMessage("${Globals.context.getString(R.string.connectError)}: ${e.message}")
            // Only failure writes the flag; success leaves its prior value.
            result.set(false)
        }
    }
}
