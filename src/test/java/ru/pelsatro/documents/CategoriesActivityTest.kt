package ru.pelsatro.documents

import android.content.Intent
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.catalog.huawei.R

/** The categories picker shows the document's categories ticked and hands back the ticks on leaving. */
@RunWith(RobolectricTestRunner::class)
class CategoriesActivityTest {
    @Test
    fun tickedCategoriesAreHandedBack() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        openShop54("categories").execSQL("INSERT INTO Properties(PropertyID,TableID,ObjectID,Value) VALUES" +
            "('P1',13,'','Bakery'),('P2',13,'','Dairy'),('P3',13,'','Fruit'),('P9',15,'','Other table')")
        val intent = Intent(app, CategoriesActivity::class.java).putExtra("Categories", arrayOf("P2")).putExtra("TableId", 13)
        val activity = Robolectric.buildActivity(CategoriesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listCategories)
        assertEquals(listOf("Bakery", "Dairy", "Fruit"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(listOf(false, true, false), (0 until 3).map { list.isItemChecked(it) })

        shadowOf(list).performItemClick(2)
        activity.finish()
        assertEquals(listOf("P2", "P3"), shadowOf(activity).resultIntent.getStringArrayExtra("Categories")!!.toList())
    }
}
