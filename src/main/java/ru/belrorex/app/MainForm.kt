/*
 * Fills a map of menu entries, keyed by the string form of a drawable id, and picks from it the
 * lists shown in each section of the main screen according to the current database's agent
 * settings. prepareMenu stores the entries. getDocItems, getTradeItems, getRefItems and
 * getOtherItems read them back by the same keys. An entry that a getter forces with !! must
 * therefore be stored first, while optional entries pass through the nullable add extension and
 * are skipped when absent. updateAlert switches the movement, load and unload entries on or off
 * from the last full-load date, and onCreate forwards a deep link and wires the settings button
 * and the bottom bar.
 */
package ru.belrorex.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.huawei.hms.locationSdk.AgentInfo
import com.huawei.hms.push.AgentSettings
import java.util.ArrayList
import java.util.Calendar
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.RouteActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.messages.MessageListActivity
import ru.drarilix.multiversion.preferences.ColorsActivity
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity
import ru.drarilix.multiversion.preferences.DatabasesSettingsActivity
import ru.drarilix.multiversion.preferences.DeviceIdActivity
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsActivity
import ru.drarilix.multiversion.preferences.MainSettingsActivity
import ru.drarilix.print.FROperationActivity
import ru.drarilix.print.FRSettingsActivity
import ru.drarilix.print.PrinterSettingsActivity
import ru.drarilix.print.fr_driver.FRDriver
import ru.pelsatro.app.CalendarActivity
import ru.pelsatro.app.MainFormClickListener
import ru.pelsatro.app.MenuDialog
import ru.pelsatro.app.DrariLixMenuItem
import ru.belrorex.activity.info.InfoSettingsActivity
import ru.belrorex.communication.DataExchangeActivity
import ru.belrorex.dbwidgets.ClientsActivity
import ru.belrorex.dbwidgets.GoodsActivity
import ru.belrorex.dbwidgets.docreason.DocReasonsActivity55
import ru.belrorex.documents.AnketaActivity
import ru.belrorex.documents.BuyActivity
import ru.belrorex.documents.InventoryActivity
import ru.belrorex.documents.JournalActivity
import ru.belrorex.documents.LoadActivity
import ru.belrorex.documents.MovementActivity
import ru.belrorex.documents.NewClientActivity
import ru.belrorex.documents.UnloadActivity
import ru.belrorex.documents.pko.PKOActivity
import ru.belrorex.documents.saleorder.SaleOrderActivity

/** Adds a menu entry that the menu map holds; an entry the map lacks is left out. */
private fun ArrayList<DrariLixMenuItem>.add(item: DrariLixMenuItem?) {
    // The null check smart-casts item, so this call goes to ArrayList's own add rather than back
    // into this extension; calls that pass a non-null value resolve to the member add and never
    // reach this function.
    if (item != null) add(item)
}

class MainForm : ru.pelsatro.app.MainForm() {
    override fun getLayoutId(): Int = R.layout.main_55

    /**
     * Returns the document entries in display order: each enabled document type, then load and
     * unload when allowed, the journal, the archive when enabled, and the data-exchange entry.
     */
    override fun getDocItems(): Array<DrariLixMenuItem> {
        val items = ArrayList<DrariLixMenuItem>()
        val params = Globals.CurrentDatabase
        val db = params?.Database
        // Without a current database, or with one whose Database is null, an empty array is
        // returned, so callers always get an array to iterate.
        if (db == null) return items.toTypedArray<DrariLixMenuItem>()

        // Заявка
        val isOrderEnabled = AgentSettings.isOrderEnabled(db)
        if (isOrderEnabled) items.add(menuItems[R.drawable.doc_zayavka.toString()])

        if (AgentSettings.isSaleEnabled(db)) items.add(menuItems[R.drawable.doc_prodaja.toString()])
        if (AgentSettings.isBuyEnabled(db)) items.add(menuItems[R.drawable.doc_pokupka.toString()])
        if (AgentSettings.isPKOEnabled(db)) items.add(menuItems[R.drawable.doc_pko.toString()])
        if (AgentSettings.isAnketaEnabled(db)) items.add(menuItems[R.drawable.doc_ankets.toString()])
        if (AgentSettings.isInventoryEnabled(db)) items.add(menuItems[R.drawable.doc_inventory.toString()])
        if (AgentSettings.isMovementEnabled(db)) items.add(menuItems[R.drawable.doc_movement.toString()])

        // Loads and unloads need van selling plus a default storage that is neither null nor
        // empty. For example, with van selling on and an empty storage name this is false, and
        // neither entry appears even when isLoadEnabled is true.
        val loadsAndUnloadsAllowed =
            (AgentSettings.isVanSelling(db) && AgentSettings.getDefaultStorage(Globals.CurrentDatabase!!, db) != null) &&
                    !TextUtils.isEmpty(AgentSettings.getDefaultStorage(Globals.CurrentDatabase!!, db))

        // Load and unload each still need their own setting as well as the shared allowance
        // computed above.
        if (AgentSettings.isLoadEnabled(db) && loadsAndUnloadsAllowed) {
            items.add(menuItems[R.drawable.doc_load.toString()])
        }
        if (AgentSettings.isUnloadEnabled(db) && loadsAndUnloadsAllowed) {
            items.add(menuItems[R.drawable.doc_unload.toString()])
        }

        // The journal and data-exchange entries are added whenever the map holds them, whatever
        // the settings say.
        items.add(menuItems[R.drawable.journal_doc.toString()])

        if (AgentSettings.isArchivEnabled(db)) items.add(menuItems[R.drawable.doc_reasons.toString()])

        items.add(menuItems[R.drawable.data.toString()])
        return items.toTypedArray<DrariLixMenuItem>()
    }


    /**
     * Without a current database this returns only the about entry and, when present, the mobic
     * entry. With one, messages and reports come first, then calendar, route and help as settings
     * or presence allow, then the cash-register entry when a driver can be built.
     */
    override fun getOtherItems(): Array<DrariLixMenuItem> {
        val items = ArrayList<DrariLixMenuItem>()
        if (Globals.CurrentDatabase != null) {
            // Messages and reports are forced with !!, so prepareMenu must have stored them, which
            // it does whether or not a database is current.
            items.add(menuItems[R.drawable.journal_msg.toString()]!!)
            items.add(menuItems[R.drawable.report.toString()]!!)
            if (AgentSettings.isCalenderShow(Globals.CurrentDatabase!!.Database))
                items.add(menuItems[R.drawable.calender.toString()])
            if (AgentSettings.isRouteShow(Globals.CurrentDatabase!!.Database))
                items.add(menuItems[R.drawable.osm_logo.toString()])
            // Help is filled from createSupportMenuItems and may be missing, hence the presence
            // check before forcing it.
            if (menuItems[R.drawable.help.toString()] != null)
                items.add(menuItems[R.drawable.help.toString()]!!)

            // The driver class name is read from the "Global" preferences under "FRDriver"; when
            // it is set, the class is loaded by name and built through its constructor that takes
            // a Context.
            val sp: SharedPreferences = getSharedPreferences("Global", MODE_PRIVATE)
            val driver: FRDriver? =
                try {
                    val frDriverClassName = sp.getString("FRDriver", null)
                    if (frDriverClassName != null) {
                        val frDriverClass =
                            Class.forName(frDriverClassName)
                        val frDriverConstructor = frDriverClass.getConstructor(Context::class.java)
                        frDriverConstructor.newInstance(this) as FRDriver
                    } else null
                } catch (ex: Exception) {
                    // Any failure to load, construct or cast the driver is logged and counts as no
                    // driver, so an unusable class name only hides the cash-register entry.
                    Log.logError(ex)
                    null
                }
            // The instance serves only as this check and is not kept. The entry opens what
            // prepareMenu set up and is skipped when the map lacks the fr_oper key.
            if (driver != null)
                items.add(menuItems[R.drawable.fr_oper.toString()])
        }
        // About is forced and added even without a database; prepareMenu stores it
        // unconditionally.
        items.add(menuItems[R.drawable.info.toString()]!!)
        if (menuItems[R.drawable.mobic.toString()] != null)
            items.add(menuItems[R.drawable.mobic.toString()]!!)
        return items.toTypedArray<DrariLixMenuItem>()
    }


    /**
     * Returns the directory entries: clients, new client and goods as rights and settings allow,
     * or an empty array without a current database.
     */
    override fun getRefItems(): Array<DrariLixMenuItem> {
        val items = ArrayList<DrariLixMenuItem>()
        if (Globals.CurrentDatabase != null) {
            val db = Globals.CurrentDatabase!!.Database
            val right = AgentSettings.getRight(db, "ИспользоватьСправочникКлиенты", "1")
            // The clients entry is left out only when the returned right equals "0"; any other
            // value keeps it.
            if (right != "0") {
                items.add(menuItems[R.drawable.clients.toString()])
            }
            if (AgentSettings.isNewClientEnabled(Globals.CurrentDatabase!!.Database))
                items.add(menuItems[R.drawable.new_client.toString()])

            if (AgentSettings.isGoodsRefEnabled(Globals.CurrentDatabase!!.Database))
                items.add(menuItems[R.drawable.goods.toString()])
        }
        return items.toTypedArray<DrariLixMenuItem>()
    }

    /**
     * With a database, the enabled document types come in the same order as in getDocItems, except
     * that new client follows inventory and the journal and data entries are left out. After them
     * come references, both journals and reports, then calendar, route and cash register as
     * settings and the driver check allow.
     */
    override fun getTradeItems(): Array<DrariLixMenuItem> {
        val items = ArrayList<DrariLixMenuItem>()
        val params = Globals.CurrentDatabase
        if (params != null) {
            val db = params.Database
            if (AgentSettings.isOrderEnabled(db)) items.add(
                menuItems[R.drawable.doc_zayavka.toString()]
            )
            if (AgentSettings.isSaleEnabled(db))
                items.add(menuItems[R.drawable.doc_prodaja.toString()])
            if (AgentSettings.isBuyEnabled(db))
                items.add(menuItems[R.drawable.doc_pokupka.toString()])
            if (AgentSettings.isPKOEnabled(db))
                items.add(menuItems[R.drawable.doc_pko.toString()])
            if (AgentSettings.isAnketaEnabled(db))
                items.add(menuItems[R.drawable.doc_ankets.toString()])
            if (AgentSettings.isInventoryEnabled(db))
                items.add(menuItems[R.drawable.doc_inventory.toString()])

            if (AgentSettings.isNewClientEnabled(db))
                items.add(menuItems[R.drawable.new_client.toString()])

            if (AgentSettings.isMovementEnabled(db))
                items.add(menuItems[R.drawable.doc_movement.toString()])

            // Same rule as in getDocItems, here taking the storage from params, which was read
            // once at the top.
            val loadsAndUnloadsAllowed =
                (AgentSettings.isVanSelling(db) && AgentSettings.getDefaultStorage(params, db) != null) &&
                        !TextUtils.isEmpty(AgentSettings.getDefaultStorage(params, db))

            if (AgentSettings.isLoadEnabled(db) && loadsAndUnloadsAllowed) {
                items.add(menuItems[R.drawable.doc_load.toString()])
            }

            if (AgentSettings.isUnloadEnabled(db) && loadsAndUnloadsAllowed) {
                items.add(menuItems[R.drawable.doc_unload.toString()])
            }

            if (AgentSettings.isArchivEnabled(db)) {
                items.add(menuItems[R.drawable.doc_reasons.toString()])
            }
        }
        // These three are forced with !! even when no database is current; prepareMenu stores them
        // in every case. Reports go through the nullable add.
        items.add(menuItems[R.drawable.references.toString()]!!)
        items.add(menuItems[R.drawable.journal_doc.toString()]!!)
        items.add(menuItems[R.drawable.journal_msg.toString()]!!)
        items.add(menuItems[R.drawable.report.toString()])
        if (Globals.CurrentDatabase != null)
            if (AgentSettings.isCalenderShow(Globals.CurrentDatabase!!.Database))
                items.add(menuItems[R.drawable.calender.toString()])
        if (Globals.CurrentDatabase != null)
            if (AgentSettings.isRouteShow(Globals.CurrentDatabase!!.Database))
                items.add(menuItems[R.drawable.osm_logo.toString()])
        // Same reflective driver check as in getOtherItems, but run whether or not a database is
        // current. The entry is still skipped when the map has no fr_oper key, which prepareMenu
        // stores only while a database is current.
        val sp: SharedPreferences = getSharedPreferences("Global", MODE_PRIVATE)
        val driver: FRDriver? =
            try {
                val frDriverClassName = sp.getString("FRDriver", null)
                if (frDriverClassName != null) {
                    val frDriverClass =
                        Class.forName(frDriverClassName)
                    val frDriverConstructor = frDriverClass.getConstructor(Context::class.java)
                    frDriverConstructor.newInstance(this) as FRDriver
                } else null
            } catch (ex: Exception) {
                Log.logError(ex)
                null
            }
        if (driver != null)
            items.add(menuItems[R.drawable.fr_oper.toString()])

        return items.toTypedArray<DrariLixMenuItem>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forward a deep link passed by the launcher to the system
        val deepLink = intent.getStringExtra("DeepLink")
        if (deepLink != null) {
            // A browsable VIEW intent with the parsed link as data lets whichever app handles that
            // link open it.
            val viewIntent = Intent("android.intent.action.VIEW")
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            viewIntent.data = Uri.parse(deepLink)
            startActivity(viewIntent)
        }
        findViewById<Button>(R.id.image_db_settings).setOnClickListener(MainFormClickListener(19, this))
        // onNavigationItemSelected in MainFormCallback3 does not read classId and always treats
        // its target as this form, so the 0 matters only for that class's other callbacks.
        findViewById<BottomNavigationView>(R.id.navMain).setOnItemSelectedListener(MainFormCallback3(0, this))
    }

    /**
     * Stores or overwrites the entries that the item getters and updateAlert look up; this method
     * never removes a key. Document entries are stored only while a database is current, and the
     * cash-register operation entry likewise. The others are stored in every case. Each key is the
     * string form of the drawable id the getters use, so changing an icon id means changing both
     * sides.
     */
    override fun prepareMenu() {
        if (Globals.CurrentDatabase != null) {
            var item: DrariLixMenuItem = DrariLixMenuItem()
            var intent = Intent()
            intent.setClass(Globals.context, SaleOrderActivity::class.java)
            // Order and Sale share SaleOrderActivity and differ only by the DocType extra; every
            // document entry here uses the "New" action.
            intent.action = "New"
            intent.putExtra("DocType", "Order")
            item.intent = intent
            item.setIcon(R.drawable.doc_zayavka)
            // Titles come from getDocumentTitle for the current database, given the built-in
            // string resource for each document type.
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.order)
            this.menuItems[R.drawable.doc_zayavka.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, SaleOrderActivity::class.java)
            intent.action = "New"
            intent.putExtra("DocType", "Sale")
            item.intent = intent
            item.setIcon(R.drawable.doc_prodaja)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.sale)
            this.menuItems[R.drawable.doc_prodaja.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, BuyActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_pokupka)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.buy)
            this.menuItems[R.drawable.doc_pokupka.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, PKOActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_pko)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.pko)
            this.menuItems[R.drawable.doc_pko.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, AnketaActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_ankets)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.anketa)
            this.menuItems[R.drawable.doc_ankets.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, InventoryActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_inventory)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.inventory)
            this.menuItems[R.drawable.doc_inventory.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, NewClientActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.new_client)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.newClient)
            this.menuItems[R.drawable.new_client.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, MovementActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_movement)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.movement)
            this.menuItems[R.drawable.doc_movement.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, LoadActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_load)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.load)
            this.menuItems[R.drawable.doc_load.toString()] = item

            item = DrariLixMenuItem()
            intent = Intent()
            intent.setClass(Globals.context, UnloadActivity::class.java)
            intent.action = "New"
            item.intent = intent
            item.setIcon(R.drawable.doc_unload)
            item.title = AgentSettings.getDocumentTitle(Globals.CurrentDatabase!!.Database, R.string.unload)
            this.menuItems[R.drawable.doc_unload.toString()] = item
        }

        this.apply {
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, GoodsActivity::class.java) }
                // configure sets icon and title and returns its last argument as the key. Each
                // call passes the same id for icon and key, which keeps the two in step.
                this.menuItems[MainFormHelpers.configure(item, R.drawable.goods, R.string.goods, R.drawable.goods)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, ClientsActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.clients, R.string.clients, R.drawable.clients)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, JournalActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.journal_doc, R.string.journal, R.drawable.journal_doc)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply {
                    setClass(Globals.context, DocReasonsActivity55::class.java)
                    putExtra("isSelectable", false)
                }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.doc_reasons, R.string.archive, R.drawable.doc_reasons)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, MessageListActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.journal_msg, R.string.messages, R.drawable.journal_msg)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, CalendarActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.calender, R.string.calendar, R.drawable.calender)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, ReportViewer::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.report, R.string.reports, R.drawable.report)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, RouteActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.osm_logo, R.string.route, R.drawable.osm_logo)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = this@MainForm.getReferencesIntent()
                this.menuItems[MainFormHelpers.configure(item, R.drawable.references, R.string.references, R.drawable.references)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DataExchangeActivity::class.java); action = "FullLoad" }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.data_into, R.string.fullLoad, R.drawable.data_into)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DataExchangeActivity::class.java); action = "Update" }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.data_refresh, R.string.updateData, R.drawable.data_refresh)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, ClientsActivity::class.java); action = "Multiselect"; putExtra("ResultReceiver", this@MainForm.loadHistPlanReceiver) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.data_history, R.string.loadHistoryPlan, R.drawable.data_history)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DataExchangeActivity::class.java); action = "SendDocs" }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.data_out, R.string.sendDocs, R.drawable.data_out)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DataExchangeActivity::class.java); action = "LoadPhotos" }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.data_photo_load, R.string.loadPhotos, R.drawable.data_photo_load)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DataExchangeActivity::class.java); action = "SendPhotos" }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.data_photo, R.string.sendPhotos, R.drawable.data_photo)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DatabasesSettingsActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.setup_db, R.string.databases, R.drawable.setup_db)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, PrinterSettingsActivity::class.java); putExtra("PasswordProtected", true) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.setup_printer, R.string.printer, R.drawable.setup_printer)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, FRSettingsActivity::class.java); putExtra("PasswordProtected", true) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.setup_fr, R.string.cashRegister, R.drawable.setup_fr)] = item
            }
            // Agent name, locale tag and currency code are read now and fixed into the intent, so
            // a change of database needs another prepareMenu call to refresh them.
            if (Globals.CurrentDatabase != null) {
                DrariLixMenuItem().let { item ->
                    item.intent = Intent().apply {
                        val drariLixContext = DrariLixContext(Globals.context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database)
                        putExtra("AgentName", AgentInfo.getAgentName(drariLixContext))
                        putExtra("Locale", drariLixContext.locale.toLanguageTag())
                        putExtra("Currency", drariLixContext.currency.currencyCode)
                        setClass(Globals.context, FROperationActivity::class.java)
                    }
                    this.menuItems[MainFormHelpers.configure(item, R.drawable.fr_oper, R.string.cashRegister, R.drawable.fr_oper)] = item
                }
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, ExternalBarcodeScannerSettingsActivity::class.java); putExtra("PasswordProtected", true) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.scanner_barcode, R.string.barcodeScanner, R.drawable.scanner_barcode)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DeviceIdActivity::class.java); putExtra("PasswordProtected", true) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.deviceid, R.string.licensing, R.drawable.deviceid)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, InfoSettingsActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.info, R.string.about, R.drawable.info)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, ColorsActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.colors, R.string.appearance, R.drawable.colors)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, DataExchangeActivity::class.java); action = "UpdateApplication" }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.software_update, R.string.updateApplication, R.drawable.software_update)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(Globals.context, ConnectAccSystemActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.connect, R.string.connectAccSystem, R.drawable.connect)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent("android.settings.SETTINGS")
                item.setIcon(android.R.drawable.ic_menu_preferences)
                item.setTitle(R.string.systemSettings)
                this.menuItems["17301577"] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent("android.intent.action.DIAL")
                item.setIcon(android.R.drawable.ic_menu_call)
                item.setTitle(R.string.phone)
                this.menuItems["17301558"] = item
            }
            // The data entry has no intent. Its listener opens a MenuDialog over
            // getDataExchangeItems and returns true to mark the click handled, the same as
            // MainFormCallback4 with id 0.
            this.menuItems[R.drawable.data.toString()] = DrariLixMenuItem().apply {
                this.listener = MenuItem.OnMenuItemClickListener {
                    val title = this@MainForm.getString(R.string.dataExchange)
                    (MenuDialog(this@MainForm, title, this@MainForm.getDataExchangeItems()).dlg as Dialog).show()
                    true
                }
                setIcon(R.drawable.data)
                setTitle(R.string.dataExchange)
            }
            DrariLixMenuItem().let { item ->
                item.intent = getExternalDeviceSettingsIntent()
                this.menuItems[MainFormHelpers.configure(item, R.drawable.external_devices, R.string.externalDevices, R.drawable.external_devices)] = item
            }
            DrariLixMenuItem().let { item ->
                item.intent = Intent().apply { setClass(this@MainForm, MainSettingsActivity::class.java) }
                this.menuItems[MainFormHelpers.configure(item, R.drawable.settings, R.string.settings, R.drawable.settings)] = item
            }
        }
        // Support entries are optional: a null half of the pair leaves the mobic or help key
        // unset, which is why getOtherItems checks both keys before forcing them.
        val pair = createSupportMenuItems(this)
        if (pair.first != null) {
            menuItems[R.drawable.mobic.toString()] = pair.first!!
        }
        if (pair.second != null) {
            menuItems[R.drawable.help.toString()] = pair.second!!
        }
    }

    /**
     * Runs after the base update and sets only the enabled flags of the movement, load and unload
     * entries; the ?. writes skip any entry prepareMenu did not store.
     */
    override fun updateAlert() {
        super.updateAlert()
        // With no current database all three entries are disabled.
        if (Globals.CurrentDatabase == null) {
            menuItems[R.drawable.doc_movement.toString()]?.enabled = false
            menuItems[R.drawable.doc_load.toString()]?.enabled = false
            menuItems[R.drawable.doc_unload.toString()]?.enabled = false
            return
        }

        // Both dates are cut to midnight so the check below counts calendar days, not elapsed
        // hours.
        val dt0 = Calendar.getInstance()
        dt0[Calendar.HOUR_OF_DAY] = 0
        dt0[Calendar.MINUTE] = 0
        dt0[Calendar.SECOND] = 0
        dt0[Calendar.MILLISECOND] = 0

        val lastLoadDate = Calendar.getInstance()
        lastLoadDate.setTime(Globals.CurrentDatabase!!.lastLoadDate)
        // Read before the time fields are cleared. A year that is unset or before 2000 counts as
        // never loaded and blocks the three entries whether or not everydayFullLoad is set.
        val neverLoaded = if (lastLoadDate.isSet(Calendar.YEAR) && lastLoadDate.get(Calendar.YEAR) >= 2000) false else true
        lastLoadDate[Calendar.HOUR_OF_DAY] = 0
        lastLoadDate[Calendar.MINUTE] = 0
        lastLoadDate[Calendar.SECOND] = 0
        lastLoadDate[Calendar.MILLISECOND] = 0

        // Example: with everydayFullLoad, a last load yesterday at 23:50 checked today at 00:10
        // gives midnights 24 h apart, so the entries stay disabled until a new full load; a load
        // earlier today gives 0 and passes.
        if ((Globals.CurrentDatabase!!.everydayFullLoad && dt0.timeInMillis - lastLoadDate.timeInMillis >= 24 * 60 * 60 * 1000L) || neverLoaded) {
            menuItems[R.drawable.doc_movement.toString()]?.enabled = false
            menuItems[R.drawable.doc_load.toString()]?.enabled = false
            menuItems[R.drawable.doc_unload.toString()]?.enabled = false
            return
        }

        val db = Globals.CurrentDatabase!!.Database
        // Movement follows its setting alone; load and unload also need van selling and a
        // non-empty default storage, as in the menu getters.
        menuItems[R.drawable.doc_movement.toString()]?.enabled = AgentSettings.isMovementEnabled(db)
        val loadsUnloadsAllowed =
            (AgentSettings.isVanSelling(db) && AgentSettings.getDefaultStorage(Globals.CurrentDatabase!!, db) != null) &&
                    !TextUtils.isEmpty(AgentSettings.getDefaultStorage(Globals.CurrentDatabase!!, db))

        menuItems[R.drawable.doc_load.toString()]?.enabled = loadsUnloadsAllowed && AgentSettings.isLoadEnabled(db)
        menuItems[R.drawable.doc_unload.toString()]?.enabled = loadsUnloadsAllowed && AgentSettings.isUnloadEnabled(db)
    }


}
