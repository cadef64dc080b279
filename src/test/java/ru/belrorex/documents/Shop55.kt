package ru.belrorex.documents

import android.database.sqlite.SQLiteDatabase
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

/** Makes a new 5.5 database (protocol 5.5.90) current. */
fun openDatabase55(name: String): SQLiteDatabase {
    Globals.context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    DatabaseParams.databasesOpened.clear()
    Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase(name).apply { setVersionCode(30); OpenDatabase() }
    val db = Globals.CurrentDatabase.Database!!
    db.execSQL("INSERT INTO Settings(ID,Value) VALUES('ВерсияПротокола','5.5.90')")
    return db
}

/** [openDatabase55] with firm F1, client C1 (price type P1), storage S1, price type P1. */
fun openShop55(name: String): SQLiteDatabase {
    val db = openDatabase55(name)
    db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
    db.execSQL("INSERT INTO Clients(ID,DESCR,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP," +
        "Label,Discount,Firm,Phone,Email,OKPO,Form,LongDescr,Picture,GruzAddress,GruzOfficialAddress,GruzPaymentReq,PARENT) " +
        "VALUES('C1','Corner shop','','','P1','','','','','','','','','','F1','','','','','','','','','','')")
    db.execSQL("INSERT INTO Storages(ID,DESCR) VALUES('S1','Store')")
    db.execSQL("INSERT INTO PriceTypes(ID,DESCR) VALUES('P1','Retail')")
    return db
}

/** Firm F1 and good G1 ("Good"), for a 5.5 document with a row. */
fun addFirmAndGood55(db: SQLiteDatabase) {
    db.execSQL("INSERT INTO Firms(ID,DESCR) VALUES('F1','Firm')")
    db.execSQL("INSERT INTO Goods(ID,DESCR,FullName,GTD,Country,Picture,LongDescr,Extra,CountryCode) VALUES('G1','Good','Good','','','','','','')")
}

/** Good G<n> ("Tea", on sale) with its unit U<n> (pc) of the given barcode, as the 5.5 row editors take it. */
fun addTea55(db: SQLiteDatabase, barcode: String = "", n: Int = 1) {
    db.execSQL("INSERT INTO Goods(ID,DESCR,Sort,Color,Extra,FullName,GTD,Country,Picture,LongDescr,CountryCode,IsAvailableForSale) VALUES('G$n','Tea',1,0,'tea','Tea','','','','','',1)")
    db.execSQL("INSERT INTO Units(ID,Good,DESCR,Type,Coef,Weight,BarCode,Code) VALUES('U$n','G$n','pc',3,1,0,?,'')", arrayOf(barcode))
}
