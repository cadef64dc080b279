/*
 * Runs an "Update" data exchange on its own thread, taking one of two paths fixed by the
 * constructor used. On the first path, run calls prepare to make a DataExchange, connects, sends a
 * "Rests" request, then loadTables reads table names from the stream and sends each to its update
 * or import method, and finalTask reports photo counts or completion. On the second path, run
 * starts the belrorex DataExchange and hands it onError. Both paths send failures to onError,
 * which alerts the user, ends the exchange in the activity and logs.
 */
package ru.pelsatro.communication

import android.app.Activity
import com.huawei.hms.push.LoggingThread
import com.huawei.hms.push.AgentSettings
import java.io.Serializable
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchangeThread
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.app.ReportViewerTask
import ru.belrorex.communication.DataExchangeActivity

open class UpdateLoadThread : LoggingThread, DataExchangeThread {
    // true when built by the second constructor, which runs the belrorex exchange
    private val isV55: Boolean
    @JvmField protected val drarilixContext: DrariLixContext
    @JvmField val activity: IDataExchangeActivity
    /**
     * Created by prepare; loadTables, finalTask and the run callbacks dereference it with !!, so
     * prepare must run before any of them.
     */
    @JvmField var dataExchange: DataExchange? = null
    /**
     * Set only by run on the second path; StopExchange stops it only when isV55 is true.
     */
    var dataExchangeV55: ru.belrorex.communication.DataExchange? = null
    /**
     * On the first path this is overwritten by the string that follows a "NewPhoto" table;
     * finalTask shows it only when the protocol version is below 90.
     */
    @JvmField var newPhotoMessage: String? = null
    /**
     * The first constructor stores a HashSet of the table names matched in the current pass, and
     * the second stores a String. loadTables and misTable cast it to HashSet, so they expect the
     * first constructor's value.
     */
    @JvmField val loaded: Serializable?
    @JvmField val onError: ExceptionListener

    internal constructor(drarilixContext: DrariLixContext, activity: IDataExchangeActivity) : super(1) {
        isV55 = false
        this.drarilixContext = drarilixContext
        this.activity = activity
        loaded = HashSet<String>()

        // The error text is built from both the localized and the plain message of the throwable;
        // exchangeCompleted runs even on failure, then the error is logged.
        onError = ExceptionListener { throwable ->
            activity.AlertMessage(
                Globals.context.getString(R.string.exception_to_user_message, throwable.localizedMessage, throwable.message)
            )
            activity.exchangeCompleted()
            Log.logError(throwable)
        }
    }

    /**
     * The activity is kept as an IDataExchangeActivity, and run casts it back to
     * DataExchangeActivity on this path.
     */
    internal constructor(drarilixContext: DrariLixContext, activity: DataExchangeActivity, newPhotoMessage: String?, loaded: String?) : super(1) {
        isV55 = true
        this.drarilixContext = drarilixContext
        this.activity = activity
        this.newPhotoMessage = newPhotoMessage
        this.loaded = loaded

        onError = ExceptionListener { throwable ->
                activity.AlertMessage(
                    Globals.context.getString(R.string.exception_to_user_message, throwable.localizedMessage, throwable.message)
                )
                activity.exchangeCompleted()
                Log.logError(throwable)
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun loadTables(lambda: Runnable) {
        val loaded = loaded as HashSet<String>
        // Clearing at the start keeps the unknown-table check limited to names matched in this
        // pass.
        loaded.clear()
        try {
            while (dataExchange!!.comm!!.DataPresent()) {
                val table = dataExchange!!.comm!!.ReceiveString()

                // This local function captures the current name and hides the class-level misTable
                // of the same name.
                fun misTable(tableName: String) = (table == tableName).also { if (it) loaded.add(tableName) }

                if (misTable("Goods")) dataExchange!!.updateGoods()
                if (misTable("GoodGroups")) dataExchange!!.updateGoodGroups()
                if (misTable("Storages")) dataExchange!!.updateStorages()
                if (misTable("Units")) dataExchange!!.updateUnits()
                if (misTable("Clients")) dataExchange!!.updateClients()
                if (misTable("ClientSegments")) dataExchange!!.updateClientSegments()
                if (misTable("ClientSegmentAssign")) dataExchange!!.updateClientSegmentAssign()
                if (misTable("Contracts")) dataExchange!!.updateContracts()
                if (misTable("Agents")) dataExchange!!.updateAgents()
                if (misTable("Discounts")) dataExchange!!.updateDiscounts()
                if (misTable("PriceTypes")) dataExchange!!.updatePriceTypes()
                if (misTable("Prices")) dataExchange!!.updatePrices()
                if (misTable("Firms")) dataExchange!!.updateFirms()
                if (misTable("Route")) dataExchange!!.importRoutes()
                if (misTable("Properties")) dataExchange!!.updateProperties()
                if (misTable("SalesHelp")) dataExchange!!.updateSalesHelp()
                if (misTable("AnketForms")) dataExchange!!.updateAnketForms()
                if (misTable("PrnForms")) dataExchange!!.importPrnForms()
                if (misTable("Service")) dataExchange!!.importServiceData()
                if (misTable("Messages")) dataExchange!!.importMessages()
                if (misTable("Settings")) dataExchange!!.updateSettings()
                if (misTable("Forms")) dataExchange!!.updateForms()
                if (misTable("Requisites")) dataExchange!!.updateRequisites()
                if (misTable("ReqValues")) dataExchange!!.updateReqValues()
                if (misTable("Tasks")) dataExchange!!.updateTasks()
                if (misTable("DocReasons")) dataExchange!!.updateDocReasons()
                if (misTable("DocColumns")) dataExchange!!.updateDocColumns()
                // "NewPhoto" calls no update method; it reads one more string as the message, if
                // one is present.
                if (misTable("NewPhoto"))
                    if (dataExchange!!.comm!!.DataPresent()) {
                        newPhotoMessage = dataExchange!!.comm!!.ReceiveString()
                    }
                // An empty name is neither matched nor skipped. A null name throws here and
                // reaches onError like any other failure.
                if (0 < table!!.length && !loaded.contains(table)) {
                    dataExchange!!.skipUnknownTable(table)
                }
            }
        } catch (e: Exception) {
            // Returning here keeps the lambda from running, so RESULT_OK is never set and
            // finalTask is never called after a failure.
            onError.accept(e)
            return
        }
        lambda.run()
    }

    /**
     * Runs only from the success callback of loadTables. It disconnects first, then builds the
     * message shown to the user.
     */
    fun finalTask() {
        val drarilixContext = drarilixContext
        val dataExchange = dataExchange
        dataExchange!!.disconnect()
        try {
            // A failure to end the transaction is ignored so that the report still runs.
            drarilixContext.db.endTransaction()
        } catch (_: Exception) {
        }
        var mess = ""
        // From version 90, the counts come from getNewDelPhotos. For example, 3 to load and 0 to
        // delete gives only the load_new_photos line, and if both are nonzero the two lines are
        // joined by a newline.
        if (AgentSettings.getProtocolVersion(drarilixContext.db).versionCode >= 90) {
            val conn = ConnectionPool(drarilixContext.db)
            val photos = dataExchange.getNewDelPhotos(conn)
            val loadPhotos = photos.first
            val delPhotos = photos.second
            mess = listOf(
                if (loadPhotos.isNotEmpty())
                    drarilixContext.context.getString(R.string.load_new_photos, loadPhotos.size) else
                    null,
                if (delPhotos.isNotEmpty())
                    drarilixContext.context.getString(R.string.delete_unused_photos, delPhotos.size) else
                    null
            ).filterNotNull().joinToString("\n")
        } else {
            if (newPhotoMessage != null && (newPhotoMessage?.isNotEmpty() == true)) {
                mess = newPhotoMessage!!
            }
        }
        // A non-empty message goes to the activity's finalTask; otherwise the standard completion
        // alert is shown and the exchange ends.
        if (mess.isNotEmpty()) activity.finalTask("Update", mess)
        else {
            activity.AlertMessage(Globals.context.getString(R.string.msgLoadComplete))
            activity.exchangeCompleted()
        }

        // Emitted in both branches, once per call.
        Globals.eventFullLoadOrUpdateCompleted.emit(null)
    }

    /**
     * The safe calls make this do nothing if the exchange for the current path has not been
     * created yet.
     */
    override fun StopExchange() {
        if (isV55) {
            dataExchangeV55?.stop()
        } else {
            dataExchange?.stop()
        }
    }

    override fun getThread() = this

    override fun run() {
        if (isV55) {
            val activity = activity as DataExchangeActivity
            // Marked canceled first, so that any early end or error leaves the activity canceled.
            activity.setResult(Activity.RESULT_CANCELED)
            val exchange = ru.belrorex.communication.DataExchange(drarilixContext, activity)
            dataExchangeV55 = exchange
            // On this path, errors go to onError and no table loading is done here: the client's
            // prices (client id in newPhotoMessage, contract id in loaded) replace the stored ones.
            exchange.startConnect(ReportViewerTask(16, this), onError)
            // Returning here keeps the second path out of the first path's setup.
            return
        }
        activity.setActivityResult(Activity.RESULT_CANCELED)
        // When prepareTask refuses, the exchange ends without connecting.
        if (!activity.prepareTask("Update")) {
            activity.exchangeCompleted()
        } else {
            prepare()
            dataExchange!!.startConnect(
                Runnable { // после соединения
                dataExchange!!.sendRequestCheckAnswer("Rests", false, Runnable { // после приема ответа
                    loadTables(
                        Runnable { // после загрузки таблиц
                        activity.setActivityResult(Activity.RESULT_OK)
                        noticeStandard()
                        finalTask()
                    })
                }, onError)
            }, onError)
        }
    }

    /**
     * Open so that a subclass can supply its own DataExchange; run calls it before startConnect.
     */
    protected open fun prepare() {
        dataExchange = DataExchange(drarilixContext, activity)
    }

    /** Records a table name that a load matched, so that the unknown-table check leaves it alone. */
    @Suppress("UNCHECKED_CAST")
    protected fun misTable(table: String, tableName: String) = (table == tableName).also { if (it) (loaded as HashSet<String>).add(tableName) }

    companion object {
        private val tag = UpdateLoadThread::class.java.simpleName
    }
}
