package ru.pelsatro.documents

import android.widget.TabHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.OutlinedComboBoxWidget

/** 5.4: a questionnaire opened from the main form, its client picked in its field and its form in the form list, is saved through the screen. */
@RunWith(AppTestRunner::class)
@Config(shadows = [AnketaActivityTest.RealTabHost::class, AnketaActivityTest.RealTabSpec::class])
class AnketaActivityTest {
    @Implements(TabHost::class)
    class RealTabHost : org.robolectric.shadows.ShadowViewGroup()
    @Implements(TabHost.TabSpec::class)
    class RealTabSpec

    @Test
    fun aNewQuestionnaireIsSavedWithItsClientAndForm() {
        bindScannerStub()
        val db = openShop54("anketa")
        db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
        db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Phone,Latitude,Longitude,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq," +
            "OfficialAddress,INN,KPP,Label,Discount,Firm,OKPO,Form,LongDescr,Picture,PARENT) VALUES('C1','Corner shop','Main st','',0,0,'','','','','','','','','','','','','','','','','')")
        db.execSQL("INSERT INTO Forms(ID,Body) VALUES('Shelf','')")

        val activity = openFromMainForm(AnketaActivity::class.java)
        pickClient(activity)
        pickInField(activity.findViewById<OutlinedComboBoxWidget>(R.id.widgetForm).bindingLayout.textEdit, 0)
        activity.helper.trySaveDoc { }

        db.rawQuery("SELECT Client, Form FROM Ankets", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("C1", "Shelf"), (0..1).map(it::getString))
        }
    }
}
