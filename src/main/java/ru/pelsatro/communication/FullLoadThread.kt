/*
 * Runs a full reload of the local database from the server on a coroutine and reports progress to
 * an exchange activity. fullLoad connects, sends the FullLoad request, clears document and helper
 * tables in prepare, then has loadTables import each table the server names until no data is left.
 * finalTask is the one shared exit for success and failure: it disconnects, releases the wake
 * lock, closes open transactions, may switch cloud connection settings, and picks the final
 * message. The failed flag set by onError and the newPhotoMessage captured during loading decide
 * what finalTask reports.
 */
package ru.pelsatro.communication

import android.app.Activity
import android.content.Context
import android.os.PowerManager

import com.huawei.hms.push.LoggingThread
import com.huawei.hms.push.AgentSettings

import java.util.Calendar
import java.util.function.Consumer


import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch


import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.DocInfoFactory

open class FullLoadThread(
    val drarilixContext: DrariLixContext,
    val activity: IDataExchangeActivity
) : LoggingThread(1), DataExchangeThread {

    /**
     * Stays null until fullLoad passes prepareTask; finalTask does nothing while it is null.
     */
    var dataExchange: DataExchange? = null
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Filled only from the string that follows a NewPhoto marker, and shown only when the protocol
     * version is below 90.
     */
    var newPhotoMessage: String? = null
    /**
     * Failures are shown to the user and then trigger the same cleanup as a normal finish.
     */
    val onError: Consumer<Throwable> = Consumer { failed = true; activity.AlertError(it.message); Log.logError(it); finalTask() }
    /** Выставляется onError: finalTask тогда не сообщает о завершённой загрузке. */
    var failed = false

    /**
     * A stop request before the connection exists is a no-op because of the safe call.
     */
    final override fun StopExchange() {
        dataExchange?.stop()
    }

    /**
     * Returns whichever thread calls it, not necessarily the thread this object represents.
     */
    final override fun getThread(): Thread = Thread.currentThread()

    /**
     * run returns at once; the load continues in a GlobalScope coroutine, so the thread finishing
     * does not mean the load has finished.
     */
    override fun run() {
        GlobalScope.launch {
            fullLoad()
        }
    }

    open suspend fun fullLoad() {
        // Cancelled is the default result; it becomes OK only after imports, the error log, route
        // reports and photo cleanup all succeed.
        activity.setActivityResult(Activity.RESULT_CANCELED)
        // A refused preparation ends the exchange before any wake lock or connection exists, so
        // finalTask is not needed.
        if (!activity.prepareTask("FullLoad")) {
            activity.exchangeCompleted()
            return
        }
        val powerManager = Globals.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock times out after 60 × 60 × 1000 = 3,600,000 ms; finalTask releases it earlier
        // only if it is still held.
        val wakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK,
            javaClass.name
        ).apply { acquire(60 * 60 * 1000L /*60 минут*/) }
        this.wakeLock = wakeLock
        dataExchange = DataExchange(drarilixContext, activity)
        try {
            dataExchange!!.startConnect(180, Communication.DataExchangeModeEnum.StringData)

            dataExchange!!.updateApplicationSuspend()
            activity.AppendText(Globals.context.getString(R.string.fullLoad) + "...\n")
            dataExchange!!.sendRequestCheckAnswer("FullLoad", false)

            // Tables are cleared before the first import so imported rows do not mix with stale
            // documents.
            prepare()
            loadTables()
            // The last load date is saved only after every table has imported; an exception in
            // loadTables leaves the old date.
            val lastLoadDate = Calendar.getInstance().time
            drarilixContext.dbParams.setLastLoadDate(lastLoadDate)

            dataExchange!!.sendErrorLog()
            dataExchange!!.loadRouteReportsSuspend()
            dataExchange!!.drarilixContext.db.execSQL("DELETE FROM Photos")
            activity.setActivityResult(Activity.RESULT_OK)
            activity.AppendText(Globals.context.getString(R.string.packingDatabase) + "...")
            // A VACUUM failure is shown but does not abort, and the result stays OK.
            try {
                drarilixContext.db.execSQL("VACUUM")
            } catch (e: Exception) {
                activity.AlertError(e.message)
            }
            activity.AppendText(Globals.context.getString(R.string.ok) + "\n")
            noticeStandard()
            finalTask()
        } catch (e: Exception) {
            onError.accept(e)
        }
    }

    /**
     * Each string received names the table whose data follows; the matching importer reads that
     * data before the loop asks for the next name.
     */
    open fun loadTables() {
        // Cleared so a second run on the same object does not treat tables as already loaded.
        loaded.clear()
        try {
            val comm = dataExchange!!.comm!!
            while (comm.DataPresent()) {
                val table = comm.ReceiveString()!!
                if (misTable(table, "Goods")) dataExchange!!.importGoods()
                if (misTable(table, "GoodGroups")) dataExchange!!.importGoodGroups()
                if (misTable(table, "Storages")) dataExchange!!.importStorages()
                if (misTable(table, "Units")) dataExchange!!.importUnits()
                if (misTable(table, "Clients")) dataExchange!!.importClients()
                if (misTable(table, "ClientSegments")) dataExchange!!.importClientSegments()
                if (misTable(table, "ClientSegmentAssign")) dataExchange!!.importClientSegmentAssign()
                if (misTable(table, "Contracts")) dataExchange!!.importContracts()
                if (misTable(table, "Agents")) dataExchange!!.importAgents()
                if (misTable(table, "Discounts")) dataExchange!!.importDiscounts()
                if (misTable(table, "PriceTypes")) dataExchange!!.importPriceTypes()
                if (misTable(table, "Prices")) dataExchange!!.importPrices()
                if (misTable(table, "Firms")) dataExchange!!.importFirms()
                if (misTable(table, "Route")) dataExchange!!.importRoutes()
                if (misTable(table, "Properties")) dataExchange!!.importProperties()
                if (misTable(table, "SalesHelp")) dataExchange!!.importSalesHelp()
                if (misTable(table, "AnketForms")) dataExchange!!.importAnketForms()
                if (misTable(table, "PrnForms")) dataExchange!!.importPrnForms()
                if (misTable(table, "Service")) dataExchange!!.importServiceData()
                if (misTable(table, "Messages")) dataExchange!!.importMessages()
                if (misTable(table, "Settings")) dataExchange!!.importSettings()
                if (misTable(table, "Forms")) dataExchange!!.importForms()
                if (misTable(table, "Requisites")) dataExchange!!.importRequisites()
                if (misTable(table, "ReqValues")) dataExchange!!.importReqValues()
                if (misTable(table, "Tasks")) dataExchange!!.importTasks()
                if (misTable(table, "DocReasons")) dataExchange!!.importDocReasons()
                if (misTable(table, "DocColumns")) dataExchange!!.importDocColumns()
                // The string after a NewPhoto marker is read as the message text, if any data
                // remains.
                if (misTable(table, "NewPhoto")) if (comm.DataPresent()) newPhotoMessage =
                    comm.ReceiveString()
                // A non-empty name that no check matched never entered loaded, so its data is
                // skipped. A name repeated later matches again and is imported again.
                if (table.isNotEmpty() && !loaded.contains(table)) dataExchange!!.skipUnknownTable(
                    table
                )
            }
        } catch (e: Exception) {
            // Rethrown so fullLoad's handler reports it and cleans up.
            throw e
        }
    }

    val loaded = HashSet<String>()

    /**
     * With table "Prices", only table2 "Prices" matches, and it is recorded in loaded. With an
     * empty table every table2 not yet loaded matches, so each of those importers runs once and
     * loaded does not change.
     */
    fun misTable(table: String, table2: String): Boolean {
        return if (table.isEmpty()) {
            !loaded.contains(table2)
        } else if (table != table2) false else {
            loaded.add(table)
            true
        }
    }

    fun finalTask() {
        // Without an exchange object there is nothing to close, and the activity is not notified
        // here.
        val dx = dataExchange ?: return

        dx.disconnect()
        if (wakeLock?.isHeld == true) wakeLock?.release()
        try {
            // Any exception from the first endTransaction is ignored; the loop then closes nested
            // transactions until none remain open.
            drarilixContext.db.endTransaction()
        } catch (ignore: Exception) {
        }
        while (drarilixContext.db.inTransaction()) drarilixContext.db.endTransaction()

        // если есть параметры облака, то переключаемся на связь с ним
        val db = drarilixContext.db
        // Cloud settings are read from the freshly loaded data. Switching needs a non-empty code
        // and password, plus a difference from the stored code, password or cloud flag.
        val isSkyServer = DatabaseParams.getRight(db, "ВключитьОС", "") == "1"
        val skyServerCode = DatabaseParams.getRight(db, "КодОС", "")
        val skyServerPass = DatabaseParams.getRight(db, "ПарольОС", "")
        val needCloudSetup =
            skyServerCode.isNotEmpty() && skyServerPass.isNotEmpty() && with(drarilixContext.dbParams) {
                skyServerCode != accSystemCode || skyServerPass != accSystemPassword || isSkyServer != useSkyServer
            }
        if (needCloudSetup) {
            activity.AppendText(Globals.context.getString(R.string.skyServer) + "...")
            val errors = ArrayList<String>()
            val domain = drarilixContext.context
            val success = ru.drarilix.multiversion.communication.DataExchange.canConnect(
                domain, drarilixContext.dbParams, skyServerCode, skyServerPass,
                isSkyServer, 30, errors
            )
            // Stored parameters change only after canConnect succeeds; on failure each collected
            // error is logged and the old settings stay.
            if (success) {
                with(drarilixContext.dbParams) {
                    accSystemCode = skyServerCode
                    accSystemPassword = skyServerPass
                    useSkyServer = isSkyServer
                }
                activity.AppendText(Globals.context.getString(R.string.ok))
                Log.logSystemEvent(
                    Globals.context.getString(R.string.skyServerSettings) + ": " + String.format(
                        "%s %b",
                        skyServerCode,
                        isSkyServer
                    )
                )
            } else {
                activity.AppendText(Globals.context.getString(R.string.error))
                Log.logError(Globals.context.getString(R.string.skyServerSettings) + ": " + Globals.context.getString(R.string.connectError))
                for (error in errors) Log.logError(error)
            }
        }
        val extraMessage: String =
            if (AgentSettings.getProtocolVersion(db).versionCode >= 90) {
                val (newPhotos, deletablePhotos) = dx.getNewDelPhotos(ConnectionPool(db))
                val any = newPhotos.isNotEmpty();
                val ctx = drarilixContext.context
                listOf(
                    if (any) ctx.getString(R.string.load_new_photos, newPhotos.size) else null,
                    if (deletablePhotos.isNotEmpty()) ctx.getString(
                        R.string.delete_unused_photos, deletablePhotos.size
                    ) else null
                ).filterNotNull().joinToString("\n")
            } else newPhotoMessage ?: ""
        // A failed run skips both messages, so an error already shown is not followed by a success
        // notice.
        if (failed) {
            activity.exchangeCompleted()
        } else if (extraMessage.isNotEmpty()) {
            activity.finalTask("FullLoad", extraMessage)
        } else {
            activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
            activity.exchangeCompleted()
        }
        // Emitted after every path through finalTask, including failure.
        Globals.eventFullLoadOrUpdateCompleted.emit(null)
    }

    /**
     * Готовимся к выполнению полной загрузки - очищаем все таблицы
     */
    open fun prepare() {
        // Clears the header table and any table part of each document type returned by
        // DocInfoFactory, then Photos, SalesHelp and ClientsGPS, and resets the unfolded-tasks and
        // last-client-task parameters.
        val mc = drarilixContext
        val dbParams = mc.dbParams
        try {
            /*
             * Очистка таблиц всех документов.
             * */
            for (info in DocInfoFactory().getAll(dbParams)) {
                mc.db.execSQL("DELETE FROM " + info.HeaderTable.Name)
                val tmpTbl = info.TableTable
                if (tmpTbl != null) {
                    // Очистка табличной части документа
                    mc.db.execSQL("DELETE FROM " + tmpTbl.Name)
                }
            }
            /*
             * Прочие таблицы
             * */
            mc.db.execSQL("DELETE FROM Photos")
            mc.db.execSQL("DELETE FROM SalesHelp")
            mc.db.execSQL("DELETE FROM ClientsGPS")
            with(dbParams) { setUnfoldedTasks(""); setLastClientTask("") }
        } catch (ex: Exception) {
            // Rethrown so the error reaches fullLoad's handler instead of the load going on with
            // partly cleared tables.
            throw ex
        }
    }
}
