/*
 * Runs a full data download from the exchange server into the local database. run starts fullLoad
 * on a coroutine. fullLoad marks the result as cancelled, takes a wake lock, creates the
 * DataExchange, connects and sends the FullLoad request. It then calls prepare to wipe local data
 * and loadTables to import each incoming table, and records the load date. The dataExchange field
 * set in fullLoad is shared with loadTables, so loadTables depends on fullLoad having assigned a
 * connected DataExchange first.
 */
package ru.belrorex.communication

import android.app.Activity
import android.content.Context
import android.os.PowerManager

import java.util.Calendar

import ru.pelsatro.communication.noticeStandard

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.DocInfoFactory

class FullLoadThread(context: DrariLixContext, activity: IDataExchangeActivity) :
    ru.pelsatro.communication.FullLoadThread(context, activity) {

    /**
     * Clears local document header and line tables, the listed tables and two task params before
     * import. Exceptions are rethrown, so fullLoad stops and hands them to onError.
     */
    override fun prepare() {
        val db = drarilixContext.db
        val params = drarilixContext.dbParams

        try {
            // Each info gives a header table and an optional line table, and both are emptied so
            // documents from the new load do not mix with old ones.
            val infos = DocInfoFactory().getAll(params)

            for (info in infos) {
                db.execSQL("DELETE FROM ${info.HeaderTable.Name}")
                // A null TableTable means the document type has no line table, so only its header
                // is cleared.
                info.TableTable?.let { table ->
                    db.execSQL("DELETE FROM ${table.Name}")
                }
            }

            db.execSQL("DELETE FROM GoodActions")
            db.execSQL("DELETE FROM Photos")
            db.execSQL("DELETE FROM SalesHelp")
            db.execSQL("DELETE FROM ClientsGPS")
            // The two task params are reset to the empty string rather than removed.
            params.setUnfoldedTasks("")
            params.setLastClientTask("")
            db.execSQL("DELETE FROM ClientPrices")

        } catch (e: Exception) {
            throw e
        }
    }

    override fun loadTables() {
        // Names recorded by an earlier run would otherwise stop the unknown-table skip at the end
        // of the loop.
        loaded.clear()

        try {
            // This throws ClassCastException unless dataExchange is this package's DataExchange,
            // which fullLoad assigns before calling here.
            val dataExchangeLoad = dataExchange as DataExchange
            val comm = dataExchangeLoad.comm
            // The loop runs until the connection reports no more data, and each pass starts by
            // reading one string as a table name.
            while (comm!!.DataPresent()) {
                val table = comm.ReceiveString()!!

                // These are separate ifs, not else-if, so every check is evaluated for each
                // received name.
                if (misTable(table, "Goods")) {
                    dataExchangeLoad.importGoods()
                }
                if (misTable(table, "GoodGroups")) {
                    dataExchangeLoad.importGoodGroups()
                }
                if (misTable(table, "GoodGroupAssign")) {
                    (dataExchange as DataExchange).importGoodGroupAssign()
                }
                if (misTable(table, "Storages")) {
                    dataExchangeLoad.importStorages()
                }
                if (misTable(table, "Units")) {
                    dataExchangeLoad.importUnits()
                }
                if (misTable(table, "Clients")) {
                    dataExchangeLoad.importClients()
                }
                if (misTable(table, "ClientSegments")) {
                    dataExchangeLoad.importClientSegments()
                }
                if (misTable(table, "ClientSegmentAssign")) {
                    dataExchangeLoad.importClientSegmentAssign()
                }
                if (misTable(table, "Contracts")) {
                    dataExchangeLoad.importContracts()
                }
                if (misTable(table, "Agents")) {
                    dataExchangeLoad.importAgents()
                }
                if (misTable(table, "Discounts")) {
                    dataExchangeLoad.importDiscounts()
                }
                if (misTable(table, "PriceTypes")) {
                    dataExchangeLoad.importPriceTypes()
                }
                if (misTable(table, "Prices")) {
                    dataExchangeLoad.importPrices()
                }
                if (misTable(table, "Firms")) {
                    dataExchangeLoad.importFirms()
                }
                if (misTable(table, "Route")) {
                    dataExchangeLoad.importRoutes()
                }
                if (misTable(table, "Properties")) {
                    dataExchangeLoad.importProperties()
                }
                if (misTable(table, "SalesHelp")) {
                    dataExchangeLoad.importSalesHelp()
                }
                // AnketForms has no importer here, so its data is skipped like an unknown table.
                if (misTable(table, "AnketForms")) {
                    dataExchange!!.skipUnknownTable(table)
                }
                if (misTable(table, "PrnForms")) {
                    dataExchangeLoad.importPrnForms()
                }
                if (misTable(table, "Service")) {
                    dataExchangeLoad.importServiceData()
                }
                if (misTable(table, "Messages")) {
                    dataExchangeLoad.importMessages()
                }
                if (misTable(table, "Settings")) {
                    dataExchangeLoad.importSettings()
                }
                if (misTable(table, "Forms")) {
                    dataExchangeLoad.importForms()
                }
                if (misTable(table, "Requisites")) {
                    dataExchangeLoad.importRequisites()
                }
                if (misTable(table, "ReqValues")) {
                    dataExchangeLoad.importReqValues()
                }
                if (misTable(table, "Tasks")) {
                    dataExchangeLoad.importTasks()
                }
                if (misTable(table, "DocReasons")) {
                    dataExchangeLoad.importDocReasons()
                }
                if (misTable(table, "DocColumns")) {
                    dataExchangeLoad.importDocColumns()
                }
                // NewPhoto carries one extra string, which is read only if more data is present
                // and is stored in newPhotoMessage instead of being imported.
                if (misTable(table, "NewPhoto") && comm.DataPresent()) {
                    newPhotoMessage = comm.ReceiveString()
                }
                if (misTable(table, "GoodRests")) {
                    dataExchangeLoad.importRests()
                }
                if (misTable(table, "ClientGoods")) {
                    dataExchangeLoad.importClientGoods()
                }
                if (misTable(table, "Labels")) {
                    dataExchangeLoad.importLabels()
                }
                if (misTable(table, "DocReasons67")) {
                    dataExchangeLoad.importDocReasons67()

                }
                if (misTable(table, "DocReasonTables")) {
                    dataExchangeLoad.importDocReasonTables()

                }
                // An empty name is never skipped, and any other name that is not in loaded is
                // passed to skipUnknownTable.
                if (table.isNotEmpty() && !loaded.contains(table)) {
                    dataExchange!!.skipUnknownTable(table)
                }
            }
        } catch (ex: Exception) {
            // Rethrowing lets fullLoad's catch pass the error to onError.
            throw ex
        }
    }

    override suspend fun fullLoad() {
        val activity = this.activity
        // The result stays cancelled unless the code reaches RESULT_OK after a successful import.
        activity.setActivityResult(Activity.RESULT_CANCELED)

        // If prepareTask refuses, exchangeCompleted is called and no wake lock or connection is
        // made.
        if (!activity.prepareTask("FullLoad")) {
            activity.exchangeCompleted()
            return
        }

        val mgr = Globals.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.javaClass.name)
        // With a timeout of 60 * 60 * 1000 = 3,600,000 ms, the lock lapses on its own even if it
        // is never released.
        wakeLock!!.acquire(60 * 60 * 1000L) // на час

        dataExchange = DataExchange(drarilixContext, activity)
        try {
            val dataExchangeLoad = dataExchange as DataExchange
            // The connection uses string data mode, with 30 * 60 = 1800 as the first argument.
            dataExchangeLoad.startConnect(
                30 * 60,
                Communication.DataExchangeModeEnum.StringData
            )
            dataExchangeLoad.updateApplicationSuspend()
            activity.AppendText(Globals.context.getString(R.string.fullLoad) + "...\n")
            // Local data is cleared only after this request succeeds, so a failed connect or
            // request leaves the existing database untouched.
            dataExchangeLoad.sendRequestCheckAnswer("FullLoad", false)

            prepare()
            loadTables()

            val calendar = Calendar.getInstance()
            val date = calendar.time
            // Set only after the import loop returns without an error.
            drarilixContext.dbParams.setLastLoadDate(date)

            // посылаем информацию об ошибках
            dataExchangeLoad.sendErrorLog()
            dataExchangeLoad.loadRouteReportsSuspend()
        } catch (ex: Exception) {
            // Returning here skips the photo delete, RESULT_OK, VACUUM and finalTask, so the
            // activity result stays cancelled.
            onError.accept(ex)
            return
        }

        // Errors from here on are still reported, but the last load date has already been saved.
        try {
            // уничтожить фотки
            dataExchange!!.drarilixContext.db.execSQL("DELETE FROM Photos")
            // The result is set to OK before VACUUM, so a VACUUM failure does not undo it.
            activity.setActivityResult(Activity.RESULT_OK)
            activity.AppendText(Globals.context.getString(R.string.packingDatabase) + "...")
            try {
                // VACUUM rebuilds the SQLite file to reclaim the space freed by the deletes, and a
                // failure is only shown to the user.
                drarilixContext.db.execSQL("VACUUM")
            } catch (ex: Exception) {
                activity.AlertError(ex.message)
            }
            activity.AppendText(Globals.context.getString(R.string.ok) + "\n")
            // обнуляем уведомления
            noticeStandard()
            finalTask()
        } catch (ex: Exception) {
            onError.accept(ex)
        }
    }


    override fun run() {
        // run returns at once, and fullLoad runs in GlobalScope on Dispatchers.Default, not tied
        // to any activity lifecycle.
        GlobalScope.launch {
            fullLoad()
        }
    }
}
