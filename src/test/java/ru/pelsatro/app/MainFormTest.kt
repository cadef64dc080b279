package ru.pelsatro.app

import android.widget.GridView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** The 5.4 main form shows the document menu the agent's rights allow; a 5.5 database hands over to the 5.5 form. */
@RunWith(AppTestRunner::class)
class MainFormTest {
    @Test
    fun mainFormShowsTheMenuByRightsAndHandsA55DatabaseToItsForm() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("main54").apply { setVersionCode(25); OpenDatabase() }
        Globals.CurrentDatabase = p
        p.Database!!.execSQL("INSERT INTO Settings(ID,Value) VALUES('ИспользоватьДокументПродажа','0')")

        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        val grid = form.findViewById<GridView>(R.id.gridDocItems).adapter
        val docTypes = (0 until grid.count).mapNotNull { (grid.getItem(it) as DrariLixMenuItem).intent?.getStringExtra("DocType") }
        assertEquals(listOf("Order"), docTypes)
        form.finish()

        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("main55").apply { setVersionCode(30); OpenDatabase() }
        // The 5.4 form hands over in onResume, before it is ever shown.
        val old = Robolectric.buildActivity(MainForm::class.java).create().start().resume().get()
        assertEquals(true, old.isFinishing)
        assertEquals(ru.belrorex.app.MainForm::class.java.name,
            shadowOf(app).nextStartedActivity.component!!.className)
    }
}
