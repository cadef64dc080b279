package ru.pelsatro.app

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.TaskListWidget

@RunWith(AppTestRunner::class)
class CalendarActivityTest {
    @Test
    fun theDayPickedInTheCalendarShowsItsTasks() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("calendar").apply { OpenDatabase() }
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 12) }.time
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType," +
            "Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture) " +
            "VALUES('C1','Corner shop','','',0,0,'','','','','','','','','','','','','','','','')")
        Globals.CurrentDatabase.Database!!.execSQL("INSERT INTO Tasks(ID,Date,Client,DESCR,Type) VALUES('T1',?,'C1','Call back',0)",
            arrayOf(Log.DateTimeToServerString(yesterday)))

        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val tasks = activity.findViewById<TaskListWidget>(R.id.widgetTasks)
        assertEquals(0, tasks.childCount)

        // the picker opens on the widget's day; the agent confirms yesterday
        val date = activity.findViewById<DateWidget>(R.id.widgetDate)
        date.set(yesterday)
        date.bindingLayout.textEdit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("Date") as MaterialDatePicker<*>
        picker.requireDialog().findViewById<View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tasks.childCount)
    }
}
