/*
 * Shows and edits the report on one task. It creates or loads the report document from the
 * launching intent, fills the views from the task and client, and wires the status, report text,
 * photos and buttons to listeners that edit the shared Doc. init must run before anything reads
 * Doc or prevTaskCompleted. For new reports, when the order right is "1", checkIsValidOrderTask
 * finds the client's task scheduled just before this one that day and looks for evidence it was
 * done. Without that evidence, onCreate shows a warning and updateTitle keeps the editing controls
 * disabled.
 */
package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.Warning
import com.huawei.hms.push.AgentSettings
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.tracing.AppTrace as Trace
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hmf.tasks.Tasks
import java.util.ArrayList
import java.util.Date
import kotlin.enums.getIconTaskResId
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.ClientActivity
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.saleorder.SaleOrderActivity

open class TaskReportActivity : DocumentActivity() {
	/**
	 * Set in init. Reading it before init runs throws, because it is lateinit.
	 */
	lateinit var Doc: TaskReportDocument
	open fun init(): Boolean {
		// Created for "Open" too, because its docInfo.load supplies the loader for the stored
		// document. Any other action keeps this blank document.
		Doc = TaskReportDocument(DrariLixContext(this, dbParams, db))
		val i = intent
		// A new report takes the task from the "Task" extra for the day given by the "TaskDate"
		// millis (0 when absent). It takes its client from that task and is marked modified at
		// once. Only this path runs the order check.
		if (i.action == "New") {
			Doc!!.New()
			Doc!!.Task = Tasks.load(dbParams, db, i.getStringExtra("Task"),
				Log.DateToServerString(Date(i.getLongExtra("TaskDate", 0))))
			Doc!!.Client = Doc!!.Task.client
			setModified(true)
			checkIsValidOrderTask()
		}
		else if (i.action == "Open") {
			// The "ID" extra defaults to 0 when it is missing.
			Doc = Doc.docInfo.load.invoke(contextDrariLix, i.getIntExtra("ID", 0)) as TaskReportDocument
		}
		setDoc(Doc)
		setContentView(R.layout.task_report_54)
		return true
	}

	/**
	 * Stays true unless the order check runs and finds no proof that the previous task was done.
	 * onCreate reads it to warn, and updateTitle reads it to lock the controls.
	 */
	var prevTaskCompleted: Boolean = true /* Флаг выполнения предыдущей задачи в маршруте */
	fun checkIsValidOrderTask() {
		prevTaskCompleted = true
		// The check runs only when the right equals "1". Any other value, including empty, leaves
		// the flag true.
		if (AgentSettings.getRight(db, "ЗапретитьНарушатьПорядокВыполненияЗаданий", "")!!.let { it.isNotEmpty() and (it == "1") }) {
			// Seeded with the current task so that, if no row precedes it, the comparison below
			// finds its own ID.
			var prevTaskID: String = Doc!!.Task.Id
			var prevTaskType: Int = Doc!!.Task.type
			var prevTaskExtra: String = Doc!!.Task.extra ?: ""
			// Selects the client's tasks on the same day (first ten characters of Date) up to this
			// task's time, in schedule order.
			var sql: String = "SELECT ID, Type, Extra\n" +
				"FROM Tasks\n" +
				"WHERE SUBSTR(Date,1,10)='" + Log.DateToServerString(Doc!!.Task.date!!) + "'\n" +
				"	AND Date<='" + Log.DateTimeToServerString(Doc!!.Task.date!!) + "'\n" +
				"	AND Client='" + Doc!!.Task.client!!.Id + "'\n" +
				"ORDER BY Date,Type,ID\n"
			var cursor = Globals.CurrentDatabase.Database!!.rawQuery(sql, null)
			// From here the previous task counts as unfinished until something proves otherwise.
			prevTaskCompleted = false
			// Stops at this task's own row, so the last row read before it is the one just before
			// it. For rows A, B, current, the previous task is B.
			while (cursor.moveToNext()) {
				if (cursor.getString(0) == Doc!!.Task.Id) {
					break
				}
				prevTaskID = cursor.getString(0)
				prevTaskType = cursor.getInt(1)
				prevTaskExtra = cursor.getString(2) ?: ""
			}
			cursor.close()
			// No earlier task that day means there is nothing to check.
			if (prevTaskID == Doc!!.Task.Id) {
				prevTaskCompleted = true
			}
			else {
				// A report filed against the previous task counts as proof. A branch below may add
				// a UNION over documents made for the client that day. Types with no branch use
				// this query alone.
				sql = "SELECT 1\n" +
					"FROM TaskReports\n" +
					"WHERE TaskReports.Task='" + prevTaskID + "'\n"
				when (prevTaskType) {
					// These tables keep Date in epoch milliseconds. Date/1000 becomes a day
					// rendered as %d.%m.%Y, which is compared with the task's date string.
					12 ->
						sql += "UNION ALL\n" +
							"SELECT 1 FROM Invoices WHERE Client='" + Doc!!.Task.client!!.Id + "'" +
							" AND STRFTIME('%d.%m.%Y',DATE(Date/1000,'unixepoch'))='" +
							Log.DateToServerString(Doc!!.Task.date!!) + "'\n"
					18 ->
						sql += "UNION ALL\n" +
							"SELECT 1 FROM PKOs WHERE Client='" + Doc!!.Task.client!!.Id + "'" +
							" AND STRFTIME('%d.%m.%Y',DATE(Date/1000,'unixepoch'))='" +
							Log.DateToServerString(Doc!!.Task.date!!) + "'\n"
					// Also requires the Form column to equal the previous task's Extra.
					19 ->
						sql += "UNION ALL\n" +
							"SELECT 1 FROM Ankets WHERE Client='" + Doc!!.Task.client!!.Id + "'" +
							" AND Form='" + prevTaskExtra + "'" +
							" AND STRFTIME('%d.%m.%Y',DATE(Date/1000,'unixepoch'))='" +
							Log.DateToServerString(Doc!!.Task.date!!) + "'\n"
					14 ->
						sql += "UNION ALL\n" +
							"SELECT 1 FROM Orders WHERE Client='" + Doc!!.Task.client!!.Id + "'" +
							" AND STRFTIME('%d.%m.%Y',DATE(Date/1000,'unixepoch'))='" +
							Log.DateToServerString(Doc!!.Task.date!!) + "'\n"
					16 ->
						sql += "UNION ALL\n" +
							"SELECT 1 FROM ReceiptInvoices WHERE Client='" + Doc!!.Task.client!!.Id + "'" +
							" AND STRFTIME('%d.%m.%Y',DATE(Date/1000,'unixepoch'))='" +
							Log.DateToServerString(Doc!!.Task.date!!) + "'\n"
					37 ->
						sql += "UNION ALL\n" +
							"SELECT 1 FROM Inventories WHERE Client='" + Doc!!.Task.client!!.Id + "'" +
							" AND STRFTIME('%d.%m.%Y',DATE(Date/1000,'unixepoch'))='" +
							Log.DateToServerString(Doc!!.Task.date!!) + "'\n"
					// For this type the proof is a file in the "Клиенты" photo folder. Its name
					// must contain the task day as _ddMMyyyy_ and split into five parts with the
					// client ID at index 3. The base query still runs if no such file is found.
					0 ->
					{
						/* Ищем фото клиента за дату задачи в каталоге фотографий */
						try {
							var dirList = Trace.getDirDocumentFile(this@TaskReportActivity,
								Globals.CurrentDatabase.getPhotoDirUri(this@TaskReportActivity),
								"Клиенты").listFiles()
							val searchPhotoDate: String = run {
								val date: Date = Doc!!.Task.date!!
								val formatter = java.util.Formatter()
								// Uses the task date; month is zero-based
								// and year counts from 1900, hence +1 and +1900.
								formatter.format("%02d%02d%04d",
									date.date, date.month + 1, date.year + 1900)
								// The Formatter's text is wrapped in underscores, so only a whole
								// date field matches.
								val result = "_${formatter}_"
								formatter.close()
								result
							}
							for (file in dirList) {
								if (file.name!!.contains(searchPhotoDate)) {
									val fn: Array<String> = file.name!!.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
									// dropLastWhile drops empty parts left by a trailing
									// underscore before the parts are counted.
									if (fn.size == 5) {
										if (fn[3] == Doc!!.Task.client!!.Id)
											prevTaskCompleted = true
									}
								}
							}
						} catch (e: Exception) {
						}
					}
				}
				// The query runs only if no photo already proved completion. Any returned row
				// counts.
				if (!prevTaskCompleted) {
					cursor = Globals.CurrentDatabase.Database!!.rawQuery(sql, null)
					prevTaskCompleted = cursor.moveToFirst()
					cursor.close()
				}
			}
		}
	}
	/**
	 * Order matters: init creates Doc before the task and client fields are read.
	 */
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		init()
		supportActionBar?.setIcon(getIconTaskResId(Doc!!.Task.type, Doc!!.Task.extra))
		val i = intent
		(findViewById<View>(R.id.textTaskDescr) as TextView).text =
			Doc!!.Task.Descr
		(findViewById<View>(R.id.textClient) as TextView).text =
			Doc!!.Client.Descr
		(findViewById<View>(R.id.textClientAddress) as TextView).text =
			Doc!!.Client.internalProps.address
		findViewById<TextView>(R.id.textEndDate).text = Log.formatDateLong(this, Doc!!.Task.endDate!!)
		// A color of 0 keeps the default. Otherwise the alpha byte is forced to opaque, so
		// 0x00FF0000 is shown as 0xFFFF0000.
		if (Doc!!.Task.color != 0)
			findViewById<TextView>(R.id.textEndDate).setTextColor(
				(Doc!!.Task.color or 0xFF000000.toInt()))
		val radioStatuses =
			findViewById<View>(R.id.radioStatuses) as RadioGroup
		val statuses =
			resources.getStringArray(R.array.task_report_statuses)
		// Maps the stored status to a button by its position in task_report_statuses. Any other
		// status, including null, leaves no button checked.
		if (Doc!!.Status == statuses[0])
			radioStatuses.check(R.id.radioStatusCompleted)
		else if (Doc!!.Status == statuses[1])
			radioStatuses.check(R.id.radioStatusImpossible)
		else
			radioStatuses.clearCheck()
		// Attached only after the initial check, so restoring the saved status does not run the
		// listener or its location check.
		radioStatuses
			.setOnCheckedChangeListener(onStatusChanged)
		val widgetReport = findViewById<View>(R.id.widgetReport) as OutlinedTextWidget
		try
		{
			// Edits are written back to Doc.Report through this setter. A null report shows as
			// empty text.
			widgetReport.setter = { value -> Doc.Report = value as String? }
			val report: CharSequence? = Doc!!.Report
			if (report != null)  widgetReport.bindingLayout.textEdit.setText(report.toString())
			else widgetReport.bindingLayout.textEdit.setText("")
		}
		catch (e: Exception)
		{
			Log.logError(e)
		}
		widgetReport.setOnSelectedListener { onReportChanged() }
		findViewById<View>(R.id.buttonOpenClient).setOnClickListener(TaskReportClickListener(this, 0))
		findViewById<View>(R.id.buttonDoTask).setOnClickListener(onDoTaskClick)
		findViewById<View>(R.id.buttonCancelTask).setOnClickListener(onCancelTaskClick)
		findViewById<View>(R.id.buttonSend).setOnClickListener(onSendClick)
		findViewById<View>(R.id.buttonBackgroundSend).setOnClickListener(onBackgroundSendClick)
		findViewById<View>(R.id.buttonStopBackgroundSend).setOnClickListener(onStopBackgroundSendClick)
		val widgetPhotos = findViewById<CarouselPhotosWidget>(R.id.widgetPhotos)
		widgetPhotos.set(Doc)
		// hasPhoto follows the carousel's photo count, both on load and after each change.
		Doc!!.hasPhoto = widgetPhotos.getPhotos().size > 0
		widgetPhotos.setOnSelectedListener {
			Doc!!.hasPhoto = widgetPhotos.getPhotos().size > 0
			updateTitle()
		}
		// && binds tighter than ||. The status region and photos show for type 35 with extra other
		// than "GPS", or for a report already at the second status. Otherwise only the do and
		// cancel buttons show.
		if (Doc!!.Task.type == 35 && Doc!!.Task.extra != "GPS" || Doc!!.Status == statuses[1]) {
			findViewById<View>(R.id.regionDoCancel).visibility = View.GONE
			findViewById<View>(R.id.regionStatus).visibility = View.VISIBLE
			findViewById<View>(R.id.widgetPhotos).visibility = View.VISIBLE
		}
		else {
			findViewById<View>(R.id.regionDoCancel).visibility = View.VISIBLE
			findViewById<View>(R.id.regionStatus).visibility = View.GONE
			findViewById<View>(R.id.widgetPhotos).visibility = View.GONE
		}
		// Only new reports show the client's stored messages, one dialog per row. Vertical-tab
		// characters in the body become line breaks.
		if (i.action == "New") {
			val cursor = Globals.CurrentDatabase.Database!!.rawQuery(
				"SELECT Author, Body FROM Messages WHERE TableID=1 AND ObjectID='" + Doc!!.Client.Id + "'", null)
			while (cursor.moveToNext()) {
				// If the theme resolves actionBarStyle, the Material builder is used; otherwise
				// the platform AlertDialog is used.
				if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
					val builder = MaterialAlertDialogBuilder(this)
					builder.setTitle(getString(R.string.msgMessageFrom) + " " + cursor.getString(0))
					builder.setMessage(cursor.getString(1).replace("\u000B", "\n"))
					builder.show()
				}
				else {
					val builder = AlertDialog.Builder(this)
					builder.setTitle(getString(R.string.msgMessageFrom) + " " + cursor.getString(0))
					builder.setMessage(cursor.getString(1).replace("\u000B", "\n"))
					builder.show()
				}
			}
			cursor.close()
		}

		// Shown only when the order check found no proof for the previous task. The same flag
		// keeps the controls locked.
		if (!prevTaskCompleted) {
			if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
				val builder = MaterialAlertDialogBuilder(this)
				builder.setMessage(R.string.msgPreviousTaskNotCompleted)
				builder.show()
			}
			else {
				val builder = AlertDialog.Builder(this)
				builder.setMessage(R.string.msgPreviousTaskNotCompleted)
				builder.show()
			}
		}
		showSentMessage()
		// Clears the modified flag after all views are filled, including for new reports that init
		// marked modified.
		setModified(false)
		updateTitle()
		onUpdateWorkTime()
	}

	/* Статусы задачи */
	val onStatusChanged:RadioGroup.OnCheckedChangeListener = StatusChangeListener(this)

	/* Выполнить задачу */
	val onDoTaskClick:View.OnClickListener = TaskReportClickListener(this, 2)
	/* Отменить задачу */
	val onCancelTaskClick:View.OnClickListener = TaskReportClickListener(this, 1)
	/* Изменение реквизита документа */
	val onReportChanged: () -> Unit = {
		setModified(true)
		updateTitle()
	}

	/**
	 * Reached through the click listener built with 0. Opens the client card by ClientId.
	 */
	open fun onOpenClientClick() {
		val i = Intent()
		i.setClass(this, ClientActivity::class.java)
		i.putExtra("ClientId", Doc!!.Client.Id)
		startActivity(i)
	}

	/* Выполнить задачу */
	open fun doTaskClick()
	{
		// A sent report cannot start a follow-up document.
		if (Doc!!.Sent)
			Log.alertError(this, getString(R.string.msgDocAlreadySent))
		else
		{
			// Each handled type opens its document screen with action "New", the client and this
			// task's ID. Types 12 and 14 share SaleOrderActivity and differ only by DocType. Other
			// types open nothing.
			when (Doc!!.Task.type) {
				19 -> {
					val i = Intent()
					i.setClass(Globals.context, AnketaActivity::class.java)
					i.putExtra("Client", Doc!!.Task.client!!.Id)
					i.putExtra("Form", Doc!!.Task.extra)
					i.putExtra("Task", Doc!!.Task.Id)
					i.action = "New"
					startActivity(i)
				}
				18 -> {
					val i = Intent()
					i.setClass(Globals.context, PKOActivity::class.java)
					i.putExtra("Client", Doc!!.Task.client!!.Id)
					i.putExtra("Task", Doc!!.Task.Id)
					i.action = "New"
					startActivity(i)
				}
				12 -> {
					val i = Intent()
					i.setClass(Globals.context, SaleOrderActivity::class.java)
					i.putExtra("Client", Doc!!.Task.client!!.Id)
					i.putExtra("DocType", "Sale")
					i.putExtra("Task", Doc!!.Task.Id)
					i.action = "New"
					startActivity(i)
				}
				14 -> {
					val i = Intent()
					i.setClass(Globals.context, SaleOrderActivity::class.java)
					i.putExtra("Client", Doc!!.Task.client!!.Id)
					i.putExtra("DocType", "Order")
					i.putExtra("Task", Doc!!.Task.Id)
					i.action = "New"
					startActivity(i)
				}
				37 -> {
					val i = Intent()
					i.setClass(Globals.context, InventoryActivity::class.java)
					i.putExtra("Client", Doc!!.Task.client!!.Id)
					i.putExtra("Task", Doc!!.Task.Id)
					i.action = "New"
					startActivity(i)
				}
				16 -> {
					val i = Intent()
					i.setClass(Globals.context, BuyActivity::class.java)
					i.putExtra("Client", Doc!!.Task.client!!.Id)
					i.putExtra("Task", Doc!!.Task.Id)
					i.action = "New"
					startActivity(i)
				}
			}
			// Clears the modified flag before finish(), whether or not a screen was opened.
			setModified(false)
			finish()
		}
	}

	@Throws(MessageException::class)
	override fun trySaveDoc(reportErrors: ArrayList<Warning>) {
		// The photos are saved only after the base save returns. If the base save throws
		// MessageException, the photos are not saved.
		super.trySaveDoc(reportErrors)
		findViewById<CarouselPhotosWidget>(R.id.widgetPhotos).save()
	}

	override fun updateTitle() {
		super.updateTitle()
		// Controls are editable only when the document allows it and the order check passed.
		var isEditable = Doc!!.Editable()
		if (!prevTaskCompleted) isEditable = false
		findViewById<View>(R.id.widgetReport).isEnabled = isEditable
		findViewById<View>(R.id.radioStatuses).isEnabled = isEditable
		findViewById<View>(R.id.radioStatusCompleted).isEnabled = isEditable
		findViewById<View>(R.id.radioStatusImpossible).isEnabled = isEditable
		findViewById<View>(R.id.buttonDoTask).isEnabled = isEditable
		findViewById<View>(R.id.buttonCancelTask).isEnabled = isEditable
		// For tasks other than type 35 that are already at the second status, the status buttons
		// stay locked even when the rest is editable.
		if (Doc!!.Task.type != 35 && Doc!!.Status == resources.getStringArray(R.array.task_report_statuses)[1]) {
			findViewById<View>(R.id.radioStatuses).isEnabled = false
			findViewById<View>(R.id.radioStatusCompleted).isEnabled = false
			findViewById<View>(R.id.radioStatusImpossible).isEnabled = false
		}
		findViewById<View>(R.id.widgetPhotos).isEnabled = isEditable
	}
}
