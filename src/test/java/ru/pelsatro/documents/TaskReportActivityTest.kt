package ru.pelsatro.documents

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.pelsatro.app.MainForm
import ru.pelsatro.dbwidgets.TaskListWidget

/** 5.4: a report typed on a task of the day (opened as "New" with the task and its date) is saved for that task as the screen closes. */
@RunWith(AppTestRunner::class)
class TaskReportActivityTest {
    /** A 5.4 database with client C1 and its task T1 of [now]. */
    private fun openWithTaskOfTheDay(name: String, now: java.util.Date): android.database.sqlite.SQLiteDatabase {
        bindScannerStub()
        val db = openShop54(name)
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) VALUES('C1','Corner shop','Main st','',0,0,'','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Tasks(ID,Type,Extra,Date,Client,DESCR,Color,EndDate,Picture) VALUES('T1',12,'',?,'C1','Visit',0,?,'')",
            arrayOf(Log.DateTimeToServerString(now), Log.DateTimeToServerString(now)))
        return db
    }

    @Test
    fun aReportTypedForATaskIsSavedForIt() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val now = java.util.Date()
        val db = openWithTaskOfTheDay("taskreport", now)

        val a = Robolectric.buildActivity(TaskReportActivity::class.java, Intent(app, TaskReportActivity::class.java)
            .setAction("New").putExtra("Task", "T1").putExtra("TaskDate", now.time)).setup().get()
        a.findViewById<OutlinedTextWidget>(R.id.widgetReport).text = "Shelf restocked"
        a.finish() // the typed report marks the document modified: closing asks to save it
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        ((dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?: (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

        db.rawQuery("SELECT Task, Client, Report FROM TaskReports", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("T1", "C1", "Shelf restocked"), (0..2).map { i -> it.getString(i).trim() })
        }
    }

    /** With the route order enforced, an earlier task of the day with no Extra (NULL) and no report: the new report opens and says so. */
    @Test
    fun aReportAfterAnUndoneTaskWithoutExtraOpensAndSaysTheRouteIsBroken() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val now = java.util.Date()
        val db = openWithTaskOfTheDay("taskorder", now)
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ЗапретитьНарушатьПорядокВыполненияЗаданий','1')")
        db.execSQL("INSERT INTO Tasks(ID,Type,Extra,Date,Client,DESCR,Color,EndDate,Picture) VALUES('T0',0,NULL,?,'C1','Call',0,?,'')",
            arrayOf(Log.DateTimeToServerString(now), Log.DateTimeToServerString(now)))

        val a = Robolectric.buildActivity(TaskReportActivity::class.java, Intent(app, TaskReportActivity::class.java)
            .setAction("New").putExtra("Task", "T1").putExtra("TaskDate", now.time)).setup().get()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.msgPreviousTaskNotCompleted), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /** The main form's task list: a call task (type 0) of a client photographed today is done and not listed. */
    @Test
    fun aCallTaskOfAClientPhotographedTodayIsNotListed() {
        val now = java.util.Date()
        openWithTaskOfTheDay("photographed", now).execSQL("UPDATE Tasks SET Type=0")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val day = java.text.SimpleDateFormat("ddMMyyyy").format(now)
        java.io.File(ru.drarilix.multiversion.Globals.CurrentDatabase.getPhotoDirUri(app).path, "Клиенты/Corner sho_${day}_101500_C1_1_A1.jpg").writeBytes(byteArrayOf(1))

        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        assertEquals(0, form.findViewById<TaskListWidget>(R.id.widgetTasks).childCount)
    }

    /** The main form's task list: a task row's menu item "impossible task" asks for the report, saved for that task. */
    @Test
    fun anImpossibleTaskInTheMainFormsTaskListGetsItsReport() {
        val db = openWithTaskOfTheDay("impossible", java.util.Date())

        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        form.findViewById<TaskListWidget>(R.id.widgetTasks).getChildAt(0).findViewById<android.view.View>(R.id.buttonMenu).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.impossible))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle() // the dialog's OK gets its handler once shown
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val report = (dialog.findViewById<android.view.ViewGroup>(R.id.custom)!!.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as android.widget.EditText
        report.setText("Shop closed")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        db.rawQuery("SELECT Task, Client, Report FROM TaskReports", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("T1", "C1", "Shop closed"), (0..2).map { i -> it.getString(i).trim() })
        }
    }
}
