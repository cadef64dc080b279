package ru.pelsatro.documents

import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.service.ScannerService

/** Makes a new (5.4) database current. */
fun openShop54(name: String): SQLiteDatabase {
    Globals.context = ApplicationProvider.getApplicationContext<Application>()
    DatabaseParams.databasesOpened.clear()
    Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase(name).apply { version = "5.4"; OpenDatabase() }
    return Globals.CurrentDatabase.Database!!
}

/** Firm F1 and good G1 ("Good"), for a 5.4 document with a row. */
fun addFirmAndGood54(db: SQLiteDatabase) {
    db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
    db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,PARENT) VALUES('G1','Good','Good','','','','','')")
}

/** Good G1 ("Tea", rest 5) with its unit U1 (pc), as the 5.4 row editors take it. */
fun addTea54(db: SQLiteDatabase) {
    db.execSQL("INSERT INTO Goods(ID,DESCR,Sort,Rest,Color,Extra,FullName,GTD,Country,Picture,LongDescr,PARENT) VALUES('G1','Tea',1,5,0,'tea','Tea','','','','','')")
    db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U1','G1','pc',3,1,0,'','')")
}

/** The documents bind the app's scanner service as they open; this hands them a binder that takes no calls. */
fun bindScannerStub() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScannerService::class.java),
        android.os.Messenger(android.os.Handler(app.mainLooper)).binder)
}

/** The screens that scan bind the scanner service; Robolectric hands back the real service's binder. */
fun bindScannerService() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScannerService::class.java),
        Robolectric.buildService(ScannerService::class.java).create().get().onBind(Intent()))
}

/** Answers yes to the save question a document screen asks as it closes. */
fun confirmSaveDialog() {
    val dialog = ShadowDialog.getLatestDialog()
    (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        ?: (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(android.os.Looper.getMainLooper()).idle()
}
