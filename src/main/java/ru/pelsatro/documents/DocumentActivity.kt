/*
 * Edits one document on a screen that drives a DocumentActivityHelper, which holds the document
 * and its modified flag. On creation it may check GPS state for a new document, restores the saved
 * list view mode and binds the barcode scanner service. On close it saves the view mode and asks
 * whether to save a modified document. It then unbinds the scanner and clears the database's
 * opened-document slot. Subclasses override initHelper, trySaveDoc, updateTitle and
 * onDocumentChanged, and the client and click listeners reach those overrides by calling back into
 * this class. Work time accumulates between resume and pause while tracking is active.
 */
package ru.pelsatro.documents

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDoneException
import android.location.LocationManager
import android.os.Bundle
import android.os.Message
import android.os.RemoteException
import android.provider.Settings
import android.util.TypedValue
import android.view.View

import androidx.transition.AppViewUtilsApi21
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.push.AgentSettings

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap


import kotlin.collections.setDocumentField

import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.app.profile.isMockProvider
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.print.DrariLixEditionEnum
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.Warning
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.multiversion.preferences.AppPreferences
import ru.drarilix.multiversion.service.ScannerService
import ru.pelsatro.dbwidgets.AnketaWidget

/**
 * Subclasses supply the concrete screen. The helper is created in the constructor, so it already
 * exists when onCreate and the other lifecycle methods use it.
 */
abstract class DocumentActivity : DrariLixMaterialActivity() {

    /**
     * Handed to the helper and widgets; its calls route back into this activity's open methods, so
     * subclass overrides take effect.
     */
    val client = DocumentActivityClient(this)

    /**
     * Assigned by initHelper during construction; every lifecycle method below dereferences it.
     */
    lateinit var helper: DocumentActivityHelper

    val listModeViews = HashMap<ListViewMode, Int>()

    /**
     * Default mode; onCreate replaces it with the mode that finish stored, when the stored name
     * parses.
     */
    var listViewMode = ListViewMode.List
    var sortOrder = DocumentActivityHelper.SortOrder.Default

    val onSomeReqChanged = DocumentActivityClient(this)
    /**
     * The kind selects the branch in DocumentActivityClickListener.onClick. Kind 0 delegates to
     * the helper's send, 1 saves and queues background sending, and 2 falls into the last branch,
     * which saves and starts a foreground send.
     */
    val onSendClick = DocumentActivityClickListener(this, 0)
    val onBackgroundSendClick = DocumentActivityClickListener(this, 1)
    val onStopBackgroundSendClick = DocumentActivityClickListener(this, 2)

    /**
     * Both throw at construction when there is no current database or it has no open database, so
     * this screen can only be created with one open.
     */
    @JvmField val dbParams = Globals.CurrentDatabase!!
    @JvmField val db = dbParams.Database!!
    @JvmField val contextDrariLix = DrariLixContext(this, dbParams, db)

    /**
     * Kotlin runs property initializers and init blocks in textual order, so client is already set
     * when initHelper passes it on. An override of initHelper runs before the subclass's own
     * properties are initialized.
     */
    init {
        initHelper()
    }

    @Throws(MessageException::class)
    fun checkClientLocation(client: Client?) {
        // client!! throws NullPointerException on null. A new context is built on each call, and
        // MessageException from the helper propagates to the caller.
        this.helper.checkClientLocation(DrariLixContext(this, this.dbParams, this.db), client!!)
    }

    public override fun finish() {

        // Запомним режим просмотра пользователя
        var ed = getSharedPreferences(javaClass.toString(), MODE_PRIVATE).edit()
        // The preferences file is named after the runtime class, so each subclass keeps its own
        // mode. commit writes synchronously before the screen goes away.
        ed.putString("listViewMode", listViewMode.name)
        ed.commit()

        // A modified document leaves the screen only through the dialog. Yes saves and finishes
        // when the helper calls back, and No finishes without saving. Dismissing the dialog any
        // other way runs neither branch, so the screen stays open.
        if (helper.isModified) {
            val activity: Context = helper.activity
            // The Material builder is chosen when the theme resolves actionBarStyle, otherwise the
            // framework builder. Both branches below configure the dialog the same way.
            val builder = if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true))
                MaterialAlertDialogBuilder(activity)
            else
                AlertDialog.Builder(activity)

            val listener = DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // super.finish is called instead of finish so this override is not re-entered,
                    // which would show the save prompt again.
                    helper.trySaveDoc { doc: DrariLixDocument ->
                        super@DocumentActivity.finish()
                        releaseOnClose()
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    super@DocumentActivity.finish()
                    releaseOnClose()
                }
            }

            // The builder's static type is the two builders' common supertype, so each case is
            // configured through a smart cast.
            if (builder is MaterialAlertDialogBuilder) {
                builder.setMessage(R.string.msgSave)
                builder.setPositiveButton(R.string.yes, listener)
                builder.setNegativeButton(R.string.no, listener)
                builder.create().show()
            } else if (builder is AlertDialog.Builder) {
                builder.setMessage(R.string.msgSave)
                builder.setPositiveButton(R.string.yes, listener)
                builder.setNegativeButton(R.string.no, listener)
                builder.show()
            }
        } else {
            // An unmodified document needs no backup, so it is cleared before closing. A screen
            // that finished before opening a document (no right to it) has none to clear.
            if (helper.hasDoc) helper.Doc.ClearBackup()
            super.finish()
            releaseOnClose()
        }
    }

    /** Runs once the screen really closes: after the save prompt's answer, or at once when unmodified. */
    private fun releaseOnClose() {
        // Отключаемся от сервиса сканера штрихкодов
        try {
            // A message with code 2 is sent carrying the replyTo messenger. A RemoteException is
            // ignored so that closing still goes on to unbind.
            val message = Message.obtain(null, 2)
            message.replyTo = ExternalBarcodeSource.mMessenger
            ExternalBarcodeSource.mService?.send(message)
        } catch (ignored: RemoteException) {
        }
        // Unbinds only when a service is connected, then clears the reference so a second release
        // does nothing.
        if (ExternalBarcodeSource.mService != null) {
            unbindService(ExternalBarcodeSource.mConnection)
            ExternalBarcodeSource.mService = null
        }

        // Same lock as `setDoc`.
        synchronized(this.dbParams.docSync) { this.dbParams.openedDoc = null }
    }

    /**
     * Open so subclasses can install their own helper. It is called from the constructor, not from
     * onCreate.
     */
    open fun initHelper() {
        helper = DocumentActivityHelper(this, client)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The printer is told about every returned activity, before the result code is checked.
        if (helper.docPrinter != null)
            helper.docPrinter!!.onExternalAppFinished()
        // Results are handled only with RESULT_OK, except request 4, which is processed whatever
        // the result code because it re-reads state from the database rather than from data.
        if (resultCode == RESULT_OK || requestCode == 4) {
            val activity = helper.activity
            val client = helper.client

            when (requestCode) {
                3 -> if (data != null) {
                    try {
                        // The DocString extra must be present. Without it, !! throws a
                        // NullPointerException, which the MessageException handler does not catch.
                        helper.Doc.improveDoc(activity, data.getStringExtra("DocString")!!)
                        helper.setModified(true)
                        client.onDocumentChanged(true)
                    } catch (e: MessageException) {
                        Log.logError(e)
                        Log.alertError(activity, e)
                    }
                }
                // The document's row, found by Doc.Number in its header table, is re-read so the
                // in-memory sending flags match what is stored. Which columns are selected depends
                // on the document class.
                4 -> {
                    // New-client documents read only the two flags, task reports also read ExtId,
                    // and all others add ReceivedNumber. If no row is found, the fields stay as
                    // they were.
                    if (helper.Doc is NewClientDocument) {
                        helper.db.rawQuery("SELECT Sent,BackgroundSend" +
                                " FROM " + helper.Doc.headerTable.Name +
                                " WHERE ID=" + helper.Doc.Number, null).use { cursor ->
                            if (cursor.moveToNext()) {
                                helper.Doc.Sent = cursor.getInt(0) > 0
                                helper.Doc.backgroundSend = cursor.getInt(1) > 0
                            }
                        }
                    } else if (helper.Doc is TaskReportDocument) {
                        helper.db.rawQuery("SELECT Sent,BackgroundSend,ExtId" +
                                " FROM " + helper.Doc.headerTable.Name +
                                " WHERE ID=" + helper.Doc.Number, null).use { cursor ->
                            if (cursor.moveToNext()) {
                                helper.Doc.Sent = cursor.getInt(0) > 0
                                helper.Doc.backgroundSend = cursor.getInt(1) > 0
                                helper.Doc.ExtId = cursor.getString(2)
                            }
                        }
                    } else {
                        helper.db.rawQuery("SELECT Sent,BackgroundSend,ExtId,ReceivedNumber" +
                                " FROM " + helper.Doc.headerTable.Name +
                                " WHERE ID=" + helper.Doc.Number, null).use { cursor ->
                            if (cursor.moveToNext()) {
                                helper.Doc.Sent = cursor.getInt(0) > 0
                                helper.Doc.backgroundSend = cursor.getInt(1) > 0
                                helper.Doc.ExtId = cursor.getString(2)
                                helper.Doc.ReceivedNumber = cursor.getString(3)
                            }
                        }
                    }

                    // A sent or queued document closes the screen after the title and change
                    // listeners are refreshed. finish still applies its usual modified check.
                    if (helper.Doc.Sent || helper.Doc.backgroundSend) {
                        client.documentActivity.updateTitle()
                        client.onDocumentChanged(false)
                        activity.finish()
                    }
                }
                // Categories are replaced only on an editable document. A missing Categories extra
                // makes !! throw NullPointerException.
                5 -> if (helper.Doc.Editable() && data != null) {
                    val categories = data.getStringArrayExtra("Categories")!!

                    // Clearing and then adding replaces the whole list: old [A, B] with returned
                    // [C] gives [C].
                    helper.Doc.Categories.clear()
                    Collections.addAll(helper.Doc.Categories, *categories)
                    client.setModified(true)
                    client.onDocumentChanged(false)
                    client.documentActivity.updateTitle()
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Cleared after onCreate and onStart have run, marking the end of opening for the helper.
        helper.OpeningNow = false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = helper.activity

        // При создании нового документа проверяем состояние GPS на устройстве
        val intent = activity.intent
        val action = intent.action

        // GPS checks run only for the New action while the main form exists, and only in the Pro
        // or Demo edition.
        if (action != null && action == "New" && Globals.mainForm != null) {
            var edition = AppPreferences(false).getEdition()
            if (edition == DrariLixEditionEnum.Pro || edition == DrariLixEditionEnum.Demo)
                // The loop only asks whether any database has a positive GPS scan period. The
                // first such database triggers the checks, which then read the current database,
                // and break ends the loop.
                for (dbParams in DatabaseParams.getAllDatabasePreferences()!!) {
                    val gpsScanPeriod = dbParams.getGPSScanPeriod()
                    if (gpsScanPeriod > 0) {
                        val db = Globals.CurrentDatabase!!.Database
                        // Outside work time, or when the setting does not require GPS, no dialog
                        // appears.
                        if (AppViewUtilsApi21.isWorkTime(db, Date())) {
                            if (AgentSettings.isGpsMustBeEnabled(helper.db)) {
                                val locationManager = Globals.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                                // Проверка на отключенность GPS провайдера
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                                    val builder = if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true))
                                        MaterialAlertDialogBuilder(activity)
                                    else
                                        AlertDialog.Builder(activity)

                                    // The positive button opens the system location settings.
                                    val listener = DialogInterface.OnClickListener { _, _ ->
                                        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    }

                                    val dialog: Dialog
                                    if (builder is MaterialAlertDialogBuilder) {
                                        builder.setMessage(R.string.msgGpsOff)
                                        builder.setPositiveButton(R.string.settingsGps, listener)
                                        builder.setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
                                        dialog = builder.create()
                                        dialog.show()
                                    } else {
                                        builder as AlertDialog.Builder
                                        builder.setMessage(R.string.msgGpsOff)
                                        builder.setPositiveButton(R.string.settingsGps, listener)
                                        builder.setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
                                        dialog = builder.show()
                                    }

                                    // When the dialog closes for any reason while the GPS provider
                                    // is still off, the screen is closed through finish.
                                    dialog.setOnDismissListener {
                                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                                            finish()
                                    }
                                } else {
                                    // The two readings are subtracted, so a last signal 31 minutes
                                    // ago gives 1,860,000, above 1,800,000, and the warning shows.
                                    // A signal 29 minutes ago gives 1,740,000, and the code goes
                                    // on to the mock check.
                                    val currentTime = Calendar.getInstance().timeInMillis
                                    val timeLastSignal = getTimeLastUsed()

                                    // Проверка на наличие GPS сигнала за последние 30 минут
                                    if (currentTime - timeLastSignal > 1800000L) {

                                        val builder = if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true))
                                            MaterialAlertDialogBuilder(activity)
                                        else
                                            AlertDialog.Builder(activity)

                                        val dialog: Dialog
                                        if (builder is MaterialAlertDialogBuilder) {
                                            builder.setMessage(R.string.msgNoGpsSignal)
                                            builder.setPositiveButton("ОК", null as DialogInterface.OnClickListener?)
                                            dialog = builder.create()
                                            dialog.show()
                                        } else {
                                            builder as AlertDialog.Builder
                                            builder.setMessage(R.string.msgNoGpsSignal)
                                            builder.setPositiveButton("ОК", null as DialogInterface.OnClickListener?)
                                            dialog = builder.show()
                                        }

                                        dialog.setOnDismissListener {
                                            // Both times are read again, so a signal received
                                            // while the dialog was shown keeps the screen open.
                                            if (Calendar.getInstance().timeInMillis - getTimeLastUsed() > 1800000L)
                                                finish()
                                        }
                                    } else {
                                        // Reached only when GPS is on and the signal is recent. A
                                        // null location skips the mock check, and a mock location
                                        // gets a warning whose dismissal keeps the screen open.
                                        val location = GPSService.locationLastUsed
                                        // Проверка на поддельный GPS
                                        if (location != null && isMockProvider(location)) {

                                            val builder = if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true))
                                                MaterialAlertDialogBuilder(activity)
                                            else
                                                AlertDialog.Builder(activity)

                                            val dialog: Dialog
                                            if (builder is MaterialAlertDialogBuilder) {
                                                builder.setMessage(R.string.msgMockGpsWarn)
                                                builder.setPositiveButton("ОК", null as DialogInterface.OnClickListener?)
                                                dialog = builder.create()
                                                dialog.show()
                                            } else {
                                                builder as AlertDialog.Builder
                                                builder.setMessage(R.string.msgMockGpsWarn)
                                                builder.setPositiveButton("ОК", null as DialogInterface.OnClickListener?)
                                                dialog = builder.show()
                                            }

                                            dialog.setOnDismissListener(DialogInterface.OnDismissListener { })
                                        }
                                    }
                                }
                            }
                        }
                        break
                    }
                }
        }

        // Чтение сохраненного режима просмотра пользователя
        val listViewModeStr = getSharedPreferences(javaClass.toString(), 0)
                .getString("listViewMode", "")

        try {
            // A missing preference yields the empty default, which valueOf rejects like any
            // unknown name. The caught exception keeps the current mode.
            listViewMode = ListViewMode.valueOf(listViewModeStr!!)
        } catch (ignored: Exception) {
        }

        // Подключаемся к сервису сканера штрихкодов
        bindService(Intent(this, ScannerService::class.java), ExternalBarcodeSource.mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Final so subclasses cannot skip counting the elapsed time. Tracking is active only while
     * lastWorkTimeUpdate is non-null.
     */
    final override fun onPause() {
        super.onPause()
        if (this.helper.lastWorkTimeUpdate != null) {
            val now = Date()
            // Adds whole elapsed seconds and truncates, so 90,700 ms since the last update adds
            // 90. The timestamp then moves to now so the same span is not counted twice.
            helper.Doc.workTimeCounter += ((now.time - helper.lastWorkTimeUpdate!!.time) / 1000).toInt()
            helper.client.onDocumentChanged(false)
            helper.lastWorkTimeUpdate = now
        }
    }

    public override fun onResume() {
        super.onResume()
        if (this.helper.lastWorkTimeUpdate != null)
            // Restarts the interval on resume, so time spent paused is not added at the next
            // pause.
            helper.lastWorkTimeUpdate = Date()
    }

    fun onUpdateWorkTime() {
        helper.onUpdateWorkTime()
    }

    fun printDocument() {
        val client = helper.client
        val activity: Context = helper.activity

        // Печать невыгруженных документов может быть запрещена настройкой
        if (!helper.Doc.Sent) {
            val db = helper.db
            // Printing an unsent document is refused only when this right reads exactly "1"; the
            // empty default allows it.
            if (AgentSettings.getRight(db,
                            "\u0417\u0430\u043f\u0440\u0435\u0442\u0438\u0442\u044c\u041f\u0435\u0447\u0430\u0442\u044c\u041d\u0435\u0412\u044b\u0433\u0440\u0443\u0436\u0435\u043d\u043d\u044b\u0445\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432",
                            "") == "1") {
                Log.alertError(activity, R.string.msgCantPrintNotSentDocument)
                return
            }
        }

        val warnings = ArrayList<Warning>()
        try {
            // The client routes to trySaveDoc, which subclasses may override to validate. Any
            // failure shows the message and stops printing.
            client.trySaveDoc(warnings)
        } catch (e: MessageException) {
            Log.alertError(activity, e.message)
            return
        } catch (e: Exception) {
            Log.logError(e)
            Log.alertError(activity, e.message)
            return
        }

        try {
            // The document is stored before printing, and the modified flag is cleared so closing
            // does not prompt again.
            helper.Doc.Save(false)
            client.setModified(false)
        } catch (e: MessageException) {
            Log.alertError(activity, e.message)
            return
        }

        var disablePrintDocNumbers = false
        try {
            // If reading the preference fails, the value stays false, so the missing-number
            // warning stays enabled.
            disablePrintDocNumbers = helper.dbParams.Preferences.getBoolean("DisablePrintDocNumbers", false)
        } catch (ignored: Exception) {
        }

        // Предупреждение о печати документа без номера
        if (!disablePrintDocNumbers && !helper.Doc.Sent && helper.Doc.formatDocNumber(true) == "") {
            // Reached for an unsent document whose formatted number is empty. Yes continues to the
            // print-form choice, and No cancels printing.
            val builder = if (activity.theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true))
                MaterialAlertDialogBuilder(activity)
            else
                AlertDialog.Builder(activity)

            val listener = DialogInterface.OnClickListener { _, _ ->
                helper.selectPrintForms(PrintFormsChosenCallback(helper, warnings))
            }

            if (builder is MaterialAlertDialogBuilder) {
                builder.setMessage(R.string.msgNoDocumentNumber)
                builder.setPositiveButton(R.string.yes, listener)
                builder.setNegativeButton(R.string.no, null as DialogInterface.OnClickListener?)
                builder.create().show()
            } else if (builder is AlertDialog.Builder) {
                builder.setMessage(R.string.msgNoDocumentNumber)
                builder.setPositiveButton(R.string.yes, listener)
                builder.setNegativeButton(R.string.no, null as DialogInterface.OnClickListener?)
                builder.show()
            }
            // Returns here so that form selection happens only from the dialog's Yes.
            return
        }

        // The warnings gathered by the save are handed to the callback that receives the chosen
        // forms.
        helper.selectPrintForms(PrintFormsChosenCallback(helper, warnings))
    }

    fun selectViewMode(controller: DocumentActivityHelper.ListViewModeController?) {
        // !! throws NullPointerException on a null controller.
        helper.selectViewMode(controller!!)
    }

    /**
     * A null document leaves helper.Doc unchanged but still clears the database's opened-document
     * slot. The slot is written under docSync, the same lock that releaseOnClose uses.
     */
    fun setDoc(Doc: DrariLixDocument?) {
        if (Doc != null) helper.Doc = Doc
        synchronized(this.dbParams.docSync) { this.dbParams.openedDoc = Doc }
    }

    open fun setModified(modified: Boolean) {
        helper.setModified(modified)
    }

    fun setRequisitesToCalculator(string: String, tableId: Int,
                                  calculator: ExpressionEvaluator,
                                  ObjectID: String) {

        // Maps each requisite ID of this table to its DataType, as read from Requisites.
        val reqTypes = HashMap<String, Int>()

        var v: String
        var sql = "SELECT ID,DataType FROM Requisites" +
                " WHERE TableID=" + tableId
        // Every requisite of the table is first defined as an empty req_ID variable, so a
        // requisite absent from the string still has a variable set to the empty string.
        helper.db.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                calculator.setVariable(ObjectID, "req_$id", "")
                reqTypes[id!!] = cursor.getInt(1)
            }
        }
        // One compiled statement is reused for every line with new bindings and closed after the
        // loop.
        sql = "SELECT DESCR FROM ReqValues WHERE ID=?1 AND Requisite=?2"
        val stm = helper.db.compileStatement(sql)
        var req: Array<String>
        var reqType: Int?

        val lines = string.split("\r\n").toTypedArray()
        for (line in lines) {
            req = line.split("\t").toTypedArray()
            if (req.size != 2) continue

            v = req[1]
            // An ID that is not among the table's requisites gives null, and the raw value is
            // kept.
            reqType = reqTypes[req[0]]
            when (reqType) {
                // Type 0 swaps the value for its description from ReqValues: a line of 12, a tab
                // and 5 looks up ID 5 for requisite 12. If there is no row (SQLiteDoneException),
                // "5" is kept; other errors are logged and also keep it.
                0 -> {
                    // Описание значения реквизита
                    try {
                        stm.bindString(1, req[1])
                        stm.bindString(2, req[0])
                        v = stm.simpleQueryForString()
                    } catch (ignored: SQLiteDoneException) {
                    } catch (e: Exception) {
                        Log.logError(e)
                    }
                }
                // Type 4 values are converted from the server date format to the device's
                // date-time text.
                4 -> {
                    // Дата и время
                    val d = Log.ServerDateToDateTime(req[1])
                    v = Log.formatDateTime(helper.activity, d)
                }
            }
            // Other types, and unknown IDs, pass the raw text through.
            calculator.setVariable(ObjectID, "req_" + req[0], v)
        }
        stm.close()
    }

    fun showClientMessages(client: Client?) {
        // A null or void client shows nothing.
        if (client != null && !client.isVoid) {
            helper.showClientMessages(client, 0)
        }
    }

    fun showSentMessage() {
        // Only a non-empty message is shown. The title depends on whether the document was queued
        // for background sending.
        if (helper.Doc.sentMessage.length > 0) {
            val dialog = androidx.appcompat.app.AlertDialog.Builder(helper.activity)
            if (helper.Doc.backgroundSend) {
                dialog.setTitle(R.string.msgSendError)
            } else {
                dialog.setTitle(R.string.msgCanNotSent)
            }
            dialog.setMessage(helper.Doc.sentMessage)
            dialog.setPositiveButton(R.string.ok, null)
            dialog.show()
        }
    }

    /**
     * The base checks that subclasses extend. A MessageException raised here propagates to the
     * callers, which show it and abort saving, sending or printing.
     */
    @Throws(MessageException::class)
    open fun trySaveDoc(warnings: ArrayList<Warning>) {
        // Work time is brought up to date before anything is stored.
        helper.onUpdateWorkTime()

        if (helper.anketaModified) {
            try {
                // The questionnaire is checked and serialized into the document only after it was
                // edited. A NoSuchFieldException from this path is ignored.
                val anketa = helper.activity.findViewById<View>(R.id.anketaMain) as AnketaWidget
                anketa.checkRequiredFields()
                setDocumentField(helper.Doc, anketa.serialize())
            } catch (ignored: NoSuchFieldException) {
            }

        }

        try {
            // Photos are saved from whichever carousel exists, viewPhotos first and then
            // widgetPhotos. Any failure, including neither being present, is only logged, so the
            // save goes on.
            val photos = helper.activity.findViewById<CarouselPhotosWidget>(R.id.viewPhotos)
            (photos ?: helper.activity.findViewById<CarouselPhotosWidget>(R.id.widgetPhotos)).save()
        } catch (e: Exception) {
            Log.logError(e)
        }

    }

    open fun updateTitle() {
        // The base clears the title and refreshes the send buttons; subclasses override this to
        // supply their own title.
        helper.activity.title = ""
        helper.updateSendButtons()
    }

    /**
     * No-op hook; the client forwards document-change notifications here for subclasses to handle.
     */
    open fun onDocumentChanged(reqTableChanged: Boolean) {}
}
