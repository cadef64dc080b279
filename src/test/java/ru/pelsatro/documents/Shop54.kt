package ru.pelsatro.documents

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.service.ScannerService
import ru.pelsatro.app.DrariLixMenuItem
import ru.pelsatro.app.MainForm
import ru.pelsatro.app.ReportViewer
import ru.pelsatro.dbwidgets.ClientWidget

/** Makes a new 5.4 database (version code 25) current. */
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

/** Starts the launcher's main form (a 5.5 database's form is the one it hands over to), taps the button of its block
 *  [gridId] (the documents by default) that starts [cls] (with [docType]) and sets up the screen it starts. */
fun <T : Activity> openFromMainForm(cls: Class<T>, docType: String? = null, gridId: Int = R.id.gridDocItems): T {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val launcher = Robolectric.buildActivity(MainForm::class.java).create().start().postCreate(null).resume()
    // the 5.4 form hands a 5.5 database over in onResume, before it is ever shown
    val form: Activity = if (!launcher.get().isFinishing) launcher.visible().get() else Robolectric.buildActivity(
        Class.forName(shadowOf(app).nextStartedActivity.component!!.className).asSubclass(Activity::class.java)).setup().get()
    val grid = form.findViewById<GridView>(gridId)
    val i = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as DrariLixMenuItem).intent
        ?.let { intent -> intent.component?.className == cls.name && intent.getStringExtra("DocType") == docType } == true }
    grid.performItemClick(grid.adapter.getView(i, null, grid), i, 0)
    return Robolectric.buildActivity(cls, shadowOf(form).nextStartedActivity).setup().get()
}

/** Taps row [n] of the journal (opened from the main form) and sets up the document screen ([cls]) it starts. */
fun <T : Activity> openJournalRow(journal: Activity, n: Int, cls: Class<T>): T {
    val list = journal.findViewById<RecyclerView>(R.id.listJournal)
    list.measure(0, 0); list.layout(0, 0, 1000, 2000)
    list.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
    return Robolectric.buildActivity(cls, shadowOf(journal).nextStartedActivity).setup().get()
}

/** Taps the document's client field, taps row [row] of the clients list it starts; the pick comes back to the field
 *  as the document's window regains focus. */
fun pickClient(doc: Activity, row: Int = 0) {
    doc.findViewById<ClientWidget>(R.id.widgetClient).bindingLayout.textEdit.performClick()
    val intent = shadowOf(doc).nextStartedActivity
    val clients = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    val list = clients.findViewById<RecyclerView>(R.id.listClients)
    list.measure(0, 0); list.layout(0, 0, 480, 800)
    list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    doc.window.decorView.dispatchWindowFocusChanged(true)
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** The main form's «Отчеты» button, then the first report of the list it shows: the viewer that asks for that report. */
fun pickFirstReportInMainForm(): ReportViewer = openFromMainForm(ReportViewer::class.java, gridId = R.id.gridOtherItems).also {
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
}

/** The main form's options menu › Обмен данными, then the submenu's item [title] picked: the form and the submenu,
 *  which started that item's screen. */
fun pickInExchangeMenu(title: Int): Pair<MainForm, ru.pelsatro.app.MenuActivity> {
    val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
    androidx.appcompat.view.menu.MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }.performIdentifierAction(R.id.menuDataExchange, 0)
    val submenu = Robolectric.buildActivity(ru.pelsatro.app.MenuActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
    val menu = submenu.listMenu
    menu.performItemClick(null, (0 until menu.count).first { (menu.getItemAtPosition(it) as DrariLixMenuItem).title == form.getString(title) }, 0)
    return form to submenu
}

/** Taps a document page's list field [field] (its text) and picks item [n] of the list it shows. */
fun pickInField(field: android.view.View, n: Int) {
    field.performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, n, 0)
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** Answers [button] to the question the screen shows last, which must read [question]. */
fun answerQuestion(question: String, button: Int) {
    val ask = ShadowDialog.getLatestDialog() as AlertDialog
    org.junit.Assert.assertEquals(question, ask.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    ask.getButton(button).performClick()
    shadowOf(android.os.Looper.getMainLooper()).idle()
}
