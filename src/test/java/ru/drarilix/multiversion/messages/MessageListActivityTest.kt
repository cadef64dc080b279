package ru.drarilix.multiversion.messages

import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(RobolectricTestRunner::class)
class MessageListActivityTest {
    @Test
    fun openingAMessageFromTheListMarksItRead() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("msg")
        p.OpenDatabase()
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Corner shop')")
        db.execSQL("INSERT INTO Messages(ID,TableID,ObjectID,Body,Status,Author) VALUES('M1',1,'C1','Call back',2,'Office')")

        val list = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        list.listMessages.measure(0, 0)
        list.listMessages.layout(0, 0, 480, 800)
        list.listMessages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals("M1", intent.getStringExtra("ID"))

        val item = Robolectric.buildActivity(MessageItemActivity::class.java, intent).setup().get()
        assertEquals("Corner shop", item.findViewById<TextView>(R.id.textMessageObject).text.toString())
        db.rawQuery("SELECT Status FROM Messages WHERE ID='M1'", null).use {
            it.moveToFirst()
            assertEquals(3, it.getInt(0))
        }
    }
}
