package ru.pelsatro.dbwidgets

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

@RunWith(RobolectricTestRunner::class)
class SuggestionProvidersTest {
    @Test
    fun searchTextFindsClientsAndGoodsWithThePriceOfTheChosenType() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("suggest")
        p.version = "5.4"
        p.OpenDatabase()
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Clients(ID,Sort,DESCR,Address,Extra) VALUES('C7',1,'Ivan Petrov','Main st','ivan petrov')")
        db.execSQL("INSERT INTO Clients(ID,Sort,DESCR,Address,Extra) VALUES('C8',2,'Petr Ivanov','Side st','petr ivanov')")
        db.execSQL("INSERT INTO Goods(ID,Sort,DESCR,Extra,Rest) VALUES('G7',1,'Red pen','red pen',4)")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef) VALUES('U7','G7','box',2,10)")
        db.execSQL("INSERT INTO Prices(Good,PriceType,Price) VALUES('G7','P2',1.5)")
        Robolectric.setupContentProvider(ClientsSuggestionProvider::class.java, "ru.drarilix.catalog.huawei.clients")
        Robolectric.setupContentProvider(GoodsSuggestionProvider54::class.java, "ru.drarilix.catalog.huawei.goods54")
        GoodsSuggestionProvider54.setParamListener(object : GoodsSuggestionProvider54.ProviderParams {
            override fun getPriceType() = "P2"
        })

        app.contentResolver.query(Uri.parse("content://ru.drarilix.catalog.huawei.clients/search_suggest_query/Ivan Pet"), null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("C7", it.getString(it.getColumnIndexOrThrow("suggest_intent_data")))
        }
        app.contentResolver.query(Uri.parse("content://ru.drarilix.catalog.huawei.goods54/search_suggest_query/red"), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("G7", it.getString(it.getColumnIndexOrThrow("suggest_intent_data")))
            assert(it.getString(it.getColumnIndexOrThrow("suggest_text_1")).contains("15.0")) { it.getString(2) }
        }
    }
}
