package ru.belrorex.documents.orderitem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Message
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.DatabaseParams
import ru.belrorex.documents.openDatabase55

/** 5.5: the tabbed order-line editor takes labels from the external scanner and hands them back with the count. */
@RunWith(AppTestRunner::class)
class OrderItemActivity2Test {
    @Test
    fun labelsFromTheExternalScannerAreHandedBackWithTheRow() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        Globals.context = app
        DatabaseParams.databasesOpened.clear()
        val p = DatabaseParams.RegisterNewDatabase("orderitem55").apply { setVersionCode(30); OpenDatabase() }
        Globals.CurrentDatabase = p
        val db = p.Database!!
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ВерсияПротокола','5.5.90')")
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR) VALUES('C1','Client')")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode) VALUES('G1','Tea','Tea','','','','','','')")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U1','G1','pc',3,1,0,'','')")
        app.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putBoolean("UseExternalBarcodeScanner", true).commit()

        // The intent the 5.5 goods table builds for a marked good's row.
        val a = Robolectric.buildActivity(OrderItemActivity2::class.java, Intent(app, OrderItemActivity2::class.java)
            .setAction("EditRow").putExtra("GOOD", "G1").putExtra("FIRM", "F1").putExtra("CLIENT_ID", "C1").putExtra("UNIT_ID", "U1")
            .putExtra("SERIES", arrayOf<String>()).putExtra("USE_SERIES", true).putExtra("BASE_PRICE", 2.0)).setup().get()
        // "Scan without control", then two labels arrive from the scanner service's messages.
        shadowOf(a).clickMenuItem(R.id.menuBarcodeAddBad)
        for (label in listOf("L1", "L2"))
            ExternalBarcodeSource.mMessenger.send(Message.obtain(null, 3).apply { data = Bundle().apply { putString("Barcode", label) } })
        shadowOf(Looper.getMainLooper()).idle()
        a.finish()

        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        assertEquals(listOf("L1", "L2"), result.getStringArrayExtra("SERIES")!!.toList())
        assertEquals(2.0, result.getDoubleExtra("COUNT", 0.0), 0.0)
        assertEquals("U1", result.getStringExtra("UNIT_ID"))
    }

    @Test
    fun theRowEditorShowsTheRestOfTheDocumentsFirmWhenRestsAreKeptByFirm() {
        val db = openDatabase55("orderitem55firm")
        val app = Globals.context
        db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ОстаткиПоФирмам','1')")
        db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Main')")
        db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode) VALUES('G1','Tea','Tea','','','','','','')")
        db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U1','G1','pc',3,1,0,'','')")
        db.execSQL("INSERT INTO GoodRests(Good,Firm,Storage,Rest) VALUES('G1','F1','S1',5),('G1','F2','S1',7)")

        val a = Robolectric.buildActivity(ru.belrorex.documents.OrderItemActivity::class.java, Intent(app, ru.belrorex.documents.OrderItemActivity::class.java)
            .setAction("EditRow").putExtra("GoodId", "G1").putExtra("UnitId", "U1").putExtra("PriceTypeId", "")
            .putExtra("StorageId", "S1").putExtra("FirmId", "F1").putExtra("DocId", "")).setup().get()
        assertEquals("5 pc", a.findViewById<ru.drarilix.common.widgets.FilledTextWidget>(R.id.textRest2).text)
    }
}
