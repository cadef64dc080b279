package ru.belrorex.documents

import android.database.sqlite.SQLiteDatabase
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Makes a new 5.5 database (protocol 5.5.90) current, with firm F1, client C1 (price type P1), storage S1, price type P1. */
fun openShop55(name: String): SQLiteDatabase {
    Globals.context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    DatabaseParams.databasesOpened.clear()
    Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase(name).apply { setVersionCode(30); OpenDatabase() }
    val db = Globals.CurrentDatabase.Database!!
    db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ВерсияПротокола','5.5.90')")
    db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
    db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP," +
        "Label,Discount,Firm,Phone,Email,OKPO,Form,LongDescr,Picture,GruzAddress,GruzOfficialAddress,GruzPaymentReq) " +
        "VALUES('C1','Corner shop','','','P1','','','','','','','','','','F1','','','','','','','','','')")
    db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Store')")
    db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P1','Retail')")
    return db
}
