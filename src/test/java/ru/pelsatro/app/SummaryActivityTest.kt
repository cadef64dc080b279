package ru.pelsatro.app

// Parked: SummaryActivity waits for keystone's ru.pelsatro.documents.DocInfoFactory; move to
// src/test/java/ru/pelsatro/app/ when that joins the build.
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.drarilix.AppTestRunner
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import java.util.Date

@RunWith(AppTestRunner::class)
class SummaryActivityTest {
    @Test
    fun dayReportCountsTodaysOrdersAndPlannedAndUnplannedVisits() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("summary").apply { OpenDatabase() }
        val db = Globals.CurrentDatabase.Database!!
        val now = Date()
        db.execSQL("INSERT INTO Tasks(ID,Date,Client,DESCR,Type) VALUES('T1',?,'C1','visit',14)", arrayOf(Log.DateTimeToServerString(now)))
        db.execSQL("INSERT INTO Orders(ID,Date,Client,Sent) VALUES(1,?,'C1',0),(2,?,'C2',1)", arrayOf(now.time, now.time))
        val state = Robolectric.buildActivity(SummaryActivity::class.java).setup().get().loadState()
        assertEquals(2, state.documents!!.single().count)
        assertEquals(1, state.documents!!.single().countNotSent)
        assertEquals(listOf(1, 1, 1), listOf(state.countVisitPlan, state.countVisitFact, state.countVisitNotPlan))
    }
}
