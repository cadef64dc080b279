/*
 * Extends the shared task report screen with this edition's task handling. init builds the
 * TaskReportDocument in one of two ways: as a new report for a task passed by Id and date, or by
 * loading a saved one. It then binds the document and sets the layout. doTaskClick dispatches on
 * the task's type: most types open a new document activity for the task's client, while the
 * client-coordinates type writes the last GPS fix to the client and sends the report from here.
 * After a dispatch the activity clears its modified flag and closes, but the error paths return
 * early and leave it open.
 */
package ru.belrorex.documents

import android.app.AlertDialog
import android.content.Intent
import android.util.TypedValue
import android.widget.Toast

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.push.AgentSettings

import java.util.Calendar
import java.util.Date

import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.gps.GPSService
import ru.belrorex.dbwidgets.ClientActivity
import ru.belrorex.documents.pko.PKOActivity
import ru.belrorex.documents.saleorder.SaleOrderActivity

open class TaskReportActivity : ru.pelsatro.documents.TaskReportActivity() {
    final override fun doTaskClick() {
        // A sent report cannot start its task again; returning here skips setModified and finish,
        // so the screen stays open under the alert.
        if (Doc.Sent) {
            Log.alertError(this, this.getString(R.string.msgDocAlreadySent))
            return
        } else {
            // Each launching branch passes the task's client Id and task Id with action New, and
            // the !! makes a task without a client throw. Types with no branch, and a type 35 task
            // whose extra is not GPS, fall straight through to finish.
            when (Doc.Task.type) {
                // Реализация
                12 -> {
                    val intent = Intent()
                    intent.setClass(Globals.context, SaleOrderActivity::class.java)
                    intent.putExtra("Client", Doc.Task.client!!.Id)
                    // Sale and Order both open SaleOrderActivity and differ only in this DocType
                    // extra.
                    intent.putExtra("DocType", "Sale")
                    intent.putExtra("Task", Doc.Task.Id)
                    intent.setAction("New")
                    startActivity(intent)
                }
                // Заказ
                14 -> {
                    val intent = Intent()
                    intent.setClass(Globals.context, SaleOrderActivity::class.java)
                    intent.putExtra("Client", Doc.Task.client!!.Id)
                    intent.putExtra("DocType", "Order")
                    intent.putExtra("Task", Doc.Task.Id)
                    intent.setAction("New")
                    startActivity(intent)
                }
                // Анкета
                19 -> {
                    val intent = Intent()
                    intent.setClass(Globals.context, AnketaActivity::class.java)
                    intent.putExtra("Client", Doc.Task.client!!.Id)
                    // The questionnaire receives the task's extra as the form to fill.
                    intent.putExtra("Form", Doc.Task.extra)
                    intent.putExtra("Task", Doc.Task.Id)
                    intent.setAction("New")
                    startActivity(intent)
                }
                // Координаты клиента
                35 -> {
                    val task = Doc.Task
                    if (task.extra == "GPS") {
                        val clientProps = Doc.Client.internalProps
                        // A latitude and longitude of exactly 0.0 count as no coordinates; an
                        // existing pair blocks a new capture unless the setting allows fetching
                        // client coordinates again.
                        if ((clientProps.latitude != 0.0 || clientProps.longitude != 0.0) && !AgentSettings.isGetClientCoordinatesEnabled(
                                db
                            )
                        ) {
                            // The Material dialog is used only when the theme resolves
                            // actionBarStyle; otherwise the platform AlertDialog shows the same
                            // text.
                            if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                                MaterialAlertDialogBuilder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.msgClientCoordinatesExists)
                                    .create()
                                    .show()
                            } else {
                                AlertDialog.Builder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.msgClientCoordinatesExists)
                                    .show()
                            }
                            return
                        }

                        val timeCurrent = Calendar.getInstance().timeInMillis
                        val gpsStarted = GPSService.isStarted
                        // A missing last fix gets the same no-signal dialog as a stale one, and
                        // both paths return before anything is written.
                        val locationLastUsed = GPSService.locationLastUsed
                        // координаты старше 5 минут не используются
                        if (timeCurrent - getTimeLastUsed() > 300000L
                            || locationLastUsed == null
                        ) {
                            if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                                MaterialAlertDialogBuilder(this)
                                    .setMessage(R.string.msgNoGpsSignal)
                                    .setPositiveButton(R.string.ok, null)
                                    .create()
                                    .show()
                            } else {
                                AlertDialog.Builder(this)
                                    .setMessage(R.string.msgNoGpsSignal)
                                    .setPositiveButton(R.string.ok, null)
                                    .show()
                            }
                            return
                        }

                        // INSERT OR REPLACE replaces a row that conflicts on a unique key instead
                        // of failing, so capturing a client's coordinates again does not abort on
                        // a duplicate.
                        Globals.CurrentDatabase.Database!!.execSQL(
                            "INSERT OR REPLACE INTO ClientsGPS(ID,Latitude,Longitude) VALUES(?,?,?)",
                            arrayOf<Any>(
                                Doc.Client.Id,
                                locationLastUsed.latitude,
                                locationLastUsed.longitude
                            )
                        )

                        val taskStatuses = resources.getStringArray(R.array.task_report_statuses)
                        // Takes the first configured status for the report; an empty
                        // task_report_statuses array would throw here.
                        Doc.Status = taskStatuses[0]
                        // сохраняем новые координаты в свойствах клиента
                        val docClient: Client = Doc.Client
                        val props = docClient.internalProps
                        // InternalProps is rebuilt with every existing field passed back in
                        // constructor order and only the two coordinates replaced, so this
                        // argument order must match the constructor exactly.
                        docClient._internalProps = Client.InternalProps(
                            props.address, props.comment, props.officialName, props.gruzopoluch,
                            props.paymentReq, props.officialAddress, props.inn, props.kpp,
                            props.label, props.phone, props.okpo, props.longDescr,
                            props.priceTypeId, props.discountId, props.firmId, props.form,
                            props.picture, props.email, props.gruzAddress, props.gruzOfficialAddress,
                            props.gruzPaymentReq, props.color, props.debt, props.priceTypeNotEditable,
                            props.discountNotEditable, props.isEndCustomer,
                            locationLastUsed.latitude, locationLastUsed.longitude
                        )

                        // The report text is a format template filled with latitude, then
                        // longitude, as strings.
                        Doc.Report =
                            String.format(
                                resources.getString(R.string.template_message_coordinate),
                                locationLastUsed.latitude.toString(),
                                locationLastUsed.longitude.toString()
                            )

                        // The report is sent before the toast and before the finish at the end of
                        // doTaskClick.
                        helper.onSendClick()
                        Toast.makeText(this, R.string.msgClientCoordinatesSaved, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                // ПКО
                18 -> {
                    val intent = Intent()
                    intent.setClass(Globals.context, PKOActivity::class.java)
                    intent.putExtra("Client", Doc.Task.client!!.Id)
                    intent.putExtra("Task", Doc.Task.Id)
                    intent.setAction("New")
                    startActivity(intent)
                }
                // Инвентаризация
                37 -> {
                    val intent = Intent()
                    intent.setClass(Globals.context, InventoryActivity::class.java)
                    intent.putExtra("Client", Doc.Task.client!!.Id)
                    intent.putExtra("Task", Doc.Task.Id)
                    intent.setAction("New")
                    startActivity(intent)
                }
                // Покупка
                16 -> {
                    val intent = Intent()
                    intent.setClass(Globals.context, BuyActivity::class.java)
                    intent.putExtra("Client", Doc.Task.client!!.Id)
                    intent.putExtra("Task", Doc.Task.Id)
                    intent.setAction("New")
                    startActivity(intent)
                }
            }
        }

        setModified(false)
        finish()
    }

    final override fun init(): Boolean {
        // A fresh document with its own context is built first because the Open branch loads
        // through its docInfo and then replaces it.
        Doc = TaskReportDocument(DrariLixContext(this, dbParams, db))
        val intent = intent
        if (intent.action == "New") {
            Doc.New()
            // The task is looked up by the Task extra and by the TaskDate extra converted to a
            // server date string; a missing TaskDate defaults to 0, the epoch.
            Doc.Task =
                Tasks.load(dbParams, db, getIntent().getStringExtra("Task"), Log.DateToServerString(Date(getIntent().getLongExtra("TaskDate", 0))))

            // The report's client is taken from the loaded task, and a new report starts out
            // modified.
            Doc.Client = Doc.Task.client
            setModified(true)

            checkIsValidOrderTask()
        }

        else if (intent.action == "Open") {
            // Open replaces the fresh document with the saved one for the ID extra, which defaults
            // to 0; any other action keeps the fresh document without calling New.
            Doc = Doc.docInfo.load(contextDrariLix, intent.getIntExtra("ID",0)) as TaskReportDocument
        }
        setDoc(Doc)

        setContentView(R.layout.task_report_54)

        return true
    }

    final override fun initHelper() {
        helper = DocumentActivityHelper(this, client)
    }

    /**
     * Opens the client card for the report's client, keyed by its Id.
     */
    final override fun onOpenClientClick() {
        val intent = Intent()
        intent.setClass(this, ClientActivity::class.java)
        intent.putExtra("ClientId", Doc.Client.Id)
        startActivity(intent)
    }
}
