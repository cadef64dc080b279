/*
 * Shows the goods of the current database as a filtered list with prices in one price type, and
 * lets the user browse, pick, print and scan goods. onCreate restores the saved search text, price
 * type, check filters and group filter, then updateList builds a GoodsAdapter from that state and
 * puts it in the RecyclerView. Search intents, barcode scans, the filter dialog and the price-type
 * menu each change that shared state and then call updateList again. Printable builds its own
 * adapter over the same state to feed rows to a DocumentPrinter, and finish stores the search text
 * for the next start.
 */
package ru.pelsatro.documents


import ru.drarilix.multiversion.dbobjects.Good
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.os.ResultReceiver
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.regex.Pattern
import java.util.UUID

import kotlin.math.max
import kotlin.math.roundToInt

import okhttp3.RequestBody

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.barcode.BarcodeActivity
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.Many
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.database.Uncountable
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.PrintableDocument
import ru.pelsatro.dbwidgets.GoodActivity
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54

/**
 * What the screen does depends on the launching intent's action: "Select" returns one good id
 * through a ResultReceiver, "Multiselect" shows OK/Cancel and returns the checked ids, and no
 * action opens the good's card.
 */
open class GoodsActivity : DocumentActivity() {

	/**
	 * Assigned in onCreate and read by updateList and the barcode listener; as a lateinit property
	 * it throws if read before onCreate.
	 */
	lateinit var listGoods: RecyclerView

	// controller passed to the list view mode selection
	val listViewModeController = ConnectionPool(29, this)

	@Suppress("MemberVisibilityCanBePrivate")
	open class Printable(private val activity: GoodsActivity) : PrintableDocument {
		protected lateinit var adapter: GoodsAdapter

		override fun setDocHeaderVariables(container: ExpressionEvaluator) {
			val priceType = activity.priceType
			// The currency symbol comes from the device locale, not from the price type, and is
			// empty when the format has no currency.
			val format = NumberFormat.getCurrencyInstance(activity.resources.configuration.locale)
			container.setVariable("Good", "PriceType", priceType.Descr)
			container.setVariable("Good", "Currency", format.currency?.symbol ?: "")
		}

		override open fun onStartDocument(container: ExpressionEvaluator, prnForm: String?) {
			val listFilter = activity.findViewById<GoodGroupWidget>(R.id.widgetFilter)
			val dbParams = activity.dbParams
			val db = activity.db
			val databaseContext = DrariLixContext(activity, dbParams, db)
			val resID = activity.listModeViews[activity.listViewMode]!!
			val filter = listFilter.get() ?: FilterGoodGroup(null, null)
			val priceType = activity.priceType

			// A separate adapter with the same filter, price type and flags as the screen, so the
			// printout matches the list; its context-menu callback only returns true.
			adapter = GoodsAdapter(databaseContext, resID,
					filter,
					priceType,
					activity.filterPresent, activity.filterColored, activity.filterHasPrice,
					{ activity.onGoodClick(it) },
					{ true })
		}

		override fun setPageHeaderVariables(container: ExpressionEvaluator) {}

		override fun onStartPage(container: ExpressionEvaluator) {}

		override fun setDocRowVariables(i: Int, container: ExpressionEvaluator) {
			val row = adapter.getItem(i)!!
			val good = row.good
			val baseUnit = good.baseUnit
			val defaultUnit = good.defaultUnit
			// A zero coefficient is treated as 1 so the price division below stays finite; for
			// example, price 120 with coefficient 12 prints Price 10, and with coefficient 0 it
			// prints 120.
			val goodCoef = if (defaultUnit._coef == 0.0) 1.0 else defaultUnit._coef
			container.setVariable("Good", "Descr", good.Descr)
			container.setVariable("Row", "GoodLongDescr", good.internalProps.longDescr)
			val rest: Double
			var baseRest = row.rest
			// Only Countable and Many rests carry an amount; every other kind prints as 0.
			rest = when (baseRest) {
				is Countable -> baseRest.rest
				is Many -> baseRest.rest
				else -> if (baseRest is Uncountable) 0.0 else 0.0
			}
			container.setVariable("Good", "Rest", rest)
			val showRestAsUpSht = Globals.CurrentDatabase!!.showRestAsUpSht()
			// Text form of the rest in the default unit, following the database's showRestAsUpSht
			// setting, while Rest above stays numeric.
			val restDefBase = ru.drarilix.common.Formatter.formatGoodBaseCount(activity, row.rest, good, defaultUnit, false, true, showRestAsUpSht)
			container.setVariable("Good", "RestDefBase", restDefBase)
			container.setVariable("Good", "Price", row.price.toDouble() / goodCoef)
			container.setVariable("Good", "BaseUnit", baseUnit.Descr)
			container.setVariable("Good", "DefaultUnit", defaultUnit.Descr)
			container.setVariable("Good", "BaseUnit.Coef", baseUnit._coef)
			container.setVariable("Good", "DefaultUnitCoef", defaultUnit._coef)

		}

		override fun setDocFooterVariables(container: ExpressionEvaluator) {}

		override fun setPageFooterVariables(container: ExpressionEvaluator) {}

		// setDocRowVariables uses getItem(i)!!, so the indexes it is given must stay below this
		// count.
		override fun getRowCount(): Int
			= adapter.itemCount

		override fun onComplete() {
			adapter.close()
		}
	}

	/**
	 * A document with fixed default header values and a fresh UUID. Its header table is Goods and
	 * it has no row table. Load ignores the id, so both factories return a new instance.
	 */
	internal class GoodDoc(drarilixContext: DrariLixContext) : DrariLixDocument(drarilixContext,
			Date(), 1, "", "", "", false, false, false, "", Date(), HashSet(),
			"", "", "", "", 0, null, null, null, UUID.randomUUID()) {

		companion object {
			fun Load(drarilixContext: DrariLixContext, id: Int): GoodDoc {
				return GoodDoc(drarilixContext)
			}

			fun New(drarilixContext: DrariLixContext): GoodDoc {
				return GoodDoc(drarilixContext)
			}
		}

		override val headerTable: Metadata.Table
			get() = Globals.CurrentDatabase!!.metadata!!.Tables["Goods"]!!

		override val tableTable: Metadata.Table?
			get() = null

		override val docInfo: DocInfo
			get() {
				val metadata = drarilixContext.dbParams.metadata!!
				return DocInfo(
						GoodDoc::class.java, { col -> New(col!!) },
						{ col, id -> Load(col!!, id) },
						GoodsActivity::class.java,
						drarilixContext.context.getString(R.string.goods),
						"",
						metadata.Tables["Goods"]!!,
						null,
						R.drawable.goods,
						"")
			}

	}

	/**
	 * ExternalBarcodeSource gets this listener again on every onResume.
	 */
	val listenerBarcode: GoodsActivityBarcodeListener = GoodsActivityBarcodeListener(this)

	protected var searchView: SearchView? = null

	/**
	 * The barcode listener sets this after a camera scan opens a good. When the good card (request
	 * 1) returns, onActivityResult clears it and starts the camera scanner again.
	 */
	var startExternalBarcodeAppAfterRowChange: Boolean = false

	/**
	 * Links the search action to this activity's searchable info, so submitted queries come back
	 * through onNewIntent as ACTION_SEARCH. The help item is visible only when the database has
	 * help.
	 */
	override fun createOptionsMenu(menu: Menu): Menu {
		val inflater = menuInflater
		inflater.inflate(R.menu.goods_54, menu)
		itemSearch = menu.findItem(R.id.search_button)
		val manager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
		searchView = itemSearch.actionView as SearchView
		searchView?.setSearchableInfo(manager.getSearchableInfo(componentName))
		setSearchParams()
		val helpItem = menu.findItem(R.id.menuHelp)
		val helpPresent = Globals.CurrentDatabase?.isHelpPresent(this) ?: false
		helpItem.isVisible = helpPresent
		helpItem.intent = Intent(Globals.context, HelpBrowser::class.java)
		return menu
	}

	override fun finish() {
		val listFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
		val values = listFilter.specialItems
		// More than one special item means a search text comes before the "show all" entry. Only
		// that first item is saved, and onCreate reads it back.
		if (values != null && values.size > 1) {
			val preferences = Globals.context!!.getSharedPreferences("GoodsActivity", Context.MODE_PRIVATE)
			with(preferences.edit()) {
				putString("LastSearch", "")
				putString("LastSearch", values[0])
				apply()
			}
		}
		setModified(false)
		super.finish()
	}

	/**
	 * Keeps the view's current manager when it is already a grid with the wanted span count and
	 * makes a new one otherwise. Only Thumbs mode uses more than one column. For example, 1080 px
	 * at 420 dpi is about 2.57 in, which divided by 1.8 gives 1.43 and rounds to 1 column, while
	 * 1600 px at 240 dpi is 6.67 in, giving 3.7 and 4 columns.
	 */
	fun getLayoutManager(view: RecyclerView): GridLayoutManager {
		var isGrid = 1
		var layoutManager = view.layoutManager
		if (listViewMode == ListViewMode.Thumbs) {
			// about one column per 1.8 inches of screen width
			val display = this.resources.displayMetrics
			val res = (display.widthPixels.toFloat() / display.densityDpi / 1.8).roundToInt()
			// max keeps at least one column when the ratio rounds to 0 on a narrow screen.
			isGrid = max(1, res)
		}
		if (layoutManager !is GridLayoutManager || (layoutManager).spanCount != isGrid) {
			layoutManager = GridLayoutManager(this, isGrid)
		}
		return layoutManager as GridLayoutManager
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Lets a pending print continue after an external app returns, whatever the request code.
		docPrinter?.let {
			it.onExternalAppFinished()
		}

		// Request code 1 is the good card started by onGoodClick.
		if (requestCode == 1) {
			if (startExternalBarcodeAppAfterRowChange) {
				startExternalBarcodeAppAfterRowChange = false
				ExternalBarcodeSource.startCameraBarcodeScanner(this@GoodsActivity, BarcodeActivity.typesBarcodeFindGood)
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.goods_54)

		// Row layout per view mode. updateList and Printable look up the current mode here with
		// !!, which fails for a mode that has no entry.
		listModeViews[ListViewMode.List] = R.layout.good_row_54
		listModeViews[ListViewMode.ListIcon] = R.layout.good_row_icon_54
		listModeViews[ListViewMode.Thumbs] = R.layout.good_row_thumbs_54
		listModeViews[ListViewMode.Gallery] = R.layout.good_row_gallery_54

		listGoods = findViewById(R.id.listGoods)
		registerForContextMenu(listGoods)

		// A 4 dp gap between rows, converted to pixels for the decoration.
		val itemVSpace = 4f
		val itemVSpaceInt = Log.dpToPixels(this@GoodsActivity, itemVSpace)

		listGoods.addItemDecoration(VerticalSpaceItemDecoration(itemVSpaceInt))
		val action: String? = intent.action
		// Only the Multiselect action shows the OK/Cancel bar; Select and plain launches hide it.
		if (action != null) {
			if (action == "Multiselect") {
				findViewById<View>(R.id.layoutButtons).visibility = View.VISIBLE
				findViewById<View>(R.id.buttonCancel).setOnClickListener(onCancelClick)
				findViewById<View>(R.id.buttonOK).setOnClickListener(onOKClick)
			} else {
				findViewById<View>(R.id.layoutButtons).visibility = View.GONE
			}
		} else {
			findViewById<View>(R.id.layoutButtons).visibility = View.GONE
		}
		findViewById<View>(R.id.buttonFilter).setOnClickListener(onFilterClick)
		val listFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
		listFilter.setOnSelectedListener(onFilterChanged)
		val params = dbParams
		@Suppress("LocalVariableName",
				"RemoveExplicitTypeArguments")
		run {
			val preferences = Globals.context!!.getSharedPreferences("GoodsActivity", Context.MODE_PRIVATE)
			val lastSearch = preferences.getString("LastSearch", "")!!
			// A saved search puts its text before "show all" as a special filter item.
			if (lastSearch.isNotEmpty()) {
				listFilter.setSpecialItems(arrayOf<String>(lastSearch, getString(R.string.showAll)))
			} else {
				listFilter.setSpecialItems(arrayOf<String>(getString(R.string.showAll)))
			}
			val defaultPriceType = params.defaultPriceType
			val priceTypeId = preferences.getString("PriceTypeId", defaultPriceType)
			val priceTypeDescr = preferences.getString("PriceTypeDescr", null)
			val helper = this
			val database = helper.db
			// Price type order: a saved id with a description is built directly, a non-empty id
			// alone (saved, or the database default) is loaded, and an empty id falls back to the
			// database default.
			priceType = when {
				priceTypeDescr != null -> PriceType(params, database, priceTypeId!!, priceTypeDescr)
				priceTypeId!!.isNotEmpty() -> kotlin.load(params, database, priceTypeId)
				else -> kotlin.getDefault(params, database)
			}
		}

		val preferences = Globals.context!!.getSharedPreferences(javaClass.name, Context.MODE_PRIVATE)
		// The three check filters are restored only when "remember" was ticked in the filter
		// dialog; otherwise all of them start off.
		if (preferences.getBoolean("remember", false)) {
			filterPresent = preferences.getBoolean("filterPresent", false)
			filterColored = preferences.getBoolean("filterColored", false)
			filterHasPrice = preferences.getBoolean("filterHasPrice", false)
		} else {
			filterPresent = false
			filterColored = false
			filterHasPrice = false
		}
		val listFilter1 = findViewById<GoodGroupWidget>(R.id.widgetFilter)
		var filter: FilterGoodGroup? = params.loadGoodGroupFilter("GoodsActivity", contextDrariLix)
		// A saved filter with neither a group nor a text is shown as "show all".
		if (filter!!.goodGroup == null && filter.str == null) {
			filter = FilterGoodGroup(null, getString(R.string.showAll))
		}
		listFilter1.set(filter)
		// updateList needs the view modes, the price type and the filter set above, so it comes
		// last.
		updateTitle()
		updateList()
	}

	/**
	 * Select sends the good id to the caller's ResultReceiver and closes. Any other non-null
	 * action, Multiselect included, does nothing here. With no action, the good card opens with
	 * the current price type as request 1.
	 */
	open fun onGoodClick(item: GoodRow) {
		val intent = this@GoodsActivity.intent
		val action = intent.action
		if (action != null) {
			if (action == "Select") {
				val goodId = item.good.Id
				val outData = Bundle()
				outData.putString("GoodId", goodId)
				val result = intent.getParcelableExtra<ResultReceiver>("ResultReceiver")
				result?.send(RESULT_OK, outData)
				finish()
			}
		} else {
			val i = Intent()
			i.setClass(Globals.context, GoodActivity::class.java)
			val goodId = item.good.Id
			i.putExtra("GoodId", goodId)
			val priceTypeId = priceType.Id
			i.putExtra("PriceTypeId", priceTypeId)
			startActivityForResult(i, 1)
		}
	}

	public override fun onNewIntent(intent: Intent) {
		if (Intent.ACTION_SEARCH == intent.action) {
			val query = intent.getStringExtra(SearchManager.QUERY)
			// Keeps only word characters and spaces before the query becomes the filter; for
			// example, "milk-2.5%" becomes "milk25".
			val pattern = Pattern.compile("[^\\w\\ ]")
			val matcher = pattern.matcher(query!!)
			val newfilter = matcher.replaceAll("")
			val listFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
			// The search text becomes the first special item, which finish saves.
			val values = arrayOf(newfilter, getString(R.string.showAll))
			listFilter.setSpecialItems(values)
			listFilter.set(newfilter)
			updateList()
		} else if (Intent.ACTION_VIEW == intent.action) {
			// ACTION_VIEW carries the good id as the intent data; without data the method returns
			// without calling the base onNewIntent.
			val goodId = intent.dataString ?: return

			val params = dbParams
			val database = db
			val good = Good.load(params, database, goodId)
			// First filters by the good's own group and selects the good's row if the rebuilt list
			// contains it. If it does not, the list falls back to a text search for the good's
			// description.
			val filter = good.group
			var listFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
			listFilter.set(filter)
			updateList()
			val adapter = listGoods.adapter as GoodsAdapter
			var id = -1
			val totalCount = adapter.itemCount
			for (i in 0 until totalCount) {
				val row = adapter.getItem(i)
				if (row!!.good == good) {
					id = i
					break
				}
			}
			if (id >= 0) {
				adapter.selectedItemIndex = id
				listGoods.scrollToPosition(id)
			} else {
				listFilter = findViewById(R.id.widgetFilter)
				val values = arrayOf(good.Descr, getString(R.string.showAll))
				listFilter.setSpecialItems(values)
				listFilter.set(good.Descr)
				updateList()
			}
		}
		super.onNewIntent(intent)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val itemId = item.itemId
		val db = db
		if (itemId == R.id.print) {
			val forms = ArrayList<String>()
			// Uses the same ObjectId=4 filter as printForm, so each description listed here can be
			// found there again.
			val c = db!!.rawQuery("SELECT DESCR FROM PrnForms WHERE ObjectId=4", null)
			while (c.moveToNext()) {
				forms.add(c.getString(0))
			}
			c.close()

			val value = TypedValue()
			var builder: AlertDialog.Builder? = null
			var materialBuilder: MaterialAlertDialogBuilder? = null
			// A theme that resolves actionBarStyle gets a Material dialog and any other theme gets
			// a platform AlertDialog; only one of the two builders is non-null.
			if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
				materialBuilder = MaterialAlertDialogBuilder(this@GoodsActivity)
			} else {
				builder = AlertDialog.Builder(this@GoodsActivity)
			}
			val listener = DialogInterface.OnClickListener { dialogInterface, i ->
				val prnForm = forms[i]
				printForm(prnForm)
				dialogInterface.cancel()
			}
			if (materialBuilder != null) {
				materialBuilder.setItems(forms.toTypedArray(), listener)
			} else {
				builder!!.setItems(forms.toTypedArray(), listener)
			}
			materialBuilder?.create()?.show() ?: builder!!.show()
			return false
		}
		if (itemId == R.id.menuBarcode) {
			ExternalBarcodeSource.startCameraBarcodeScanner(this, BarcodeActivity.typesBarcodeFindGood)
			return true
		}
		if (itemId == R.id.selectPriceType) {
			val params = dbParams
			val types = ArrayList<PriceType>()
			// Lists every row of PriceTypes. The current type is checked by equality, or nothing
			// is checked (-1) when no row matches.
			val c = db!!.rawQuery("SELECT ID,DESCR FROM PriceTypes", null)
			while (c.moveToNext()) {
				val id = c.getString(0)
				val descr = c.getString(1)
				types.add(PriceType(params, db, id, descr))
			}
			c.close()

			val adapter = ArrayAdapter(this@GoodsActivity,
					android.R.layout.select_dialog_singlechoice,
					types.toTypedArray())
			val checkedItem = (0 until adapter.count).firstOrNull { priceType == adapter.getItem(it) }
					?: -1
			val builder: AlertDialog.Builder?
			var materialBuilder: MaterialAlertDialogBuilder? = null
			val value = TypedValue()
			if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
				materialBuilder = MaterialAlertDialogBuilder(this@GoodsActivity)
				builder = null
			} else {
				builder = AlertDialog.Builder(this@GoodsActivity)
			}
			if (materialBuilder != null) {
				materialBuilder.setTitle(R.string.priceType)
			} else {
				builder!!.setTitle(R.string.priceType)
			}
			// Choosing a type updates the subtitle and rebuilds the list with the new prices.
			val listener = DialogInterface.OnClickListener { dialog, which ->
				val price = adapter.getItem(which)
				priceType = price!!
				dialog.dismiss()
				updateTitle()
				updateList()
			}
			if (materialBuilder != null) {
				materialBuilder.setSingleChoiceItems(adapter, checkedItem, listener)
			} else {
				builder!!.setSingleChoiceItems(adapter, checkedItem, listener)
			}
			materialBuilder?.create()?.show() ?: builder!!.show()
			return false
		}
		if (itemId == R.id.menuViewMode) {
			selectViewMode(listViewModeController)
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onResume() {
		super.onResume()

		ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)
	}

	/**
	 * Returns the adapter's selected ids as GoodIds. The OK button is wired only in Multiselect
	 * mode, where updateList turns on multiChoice.
	 */
	private val onOKClick = View.OnClickListener { view ->
		val ids = ArrayList<String>()
		val adapter = listGoods.adapter as GoodsTableAdapter
		ids.addAll(adapter.selected)
		val outData = Bundle()
		outData.putStringArray("GoodIds", ids.toTypedArray())
		val result = intent.getParcelableExtra<ResultReceiver>("ResultReceiver")
		result?.send(RESULT_OK, outData)
		finish()
	}

	private val onCancelClick = View.OnClickListener { view -> finish() }

	/**
	 * Reuses the order filter layout and hides its price, special price, history, channel and
	 * low-labels options, leaving present, colored and remember.
	 */
	private val onFilterClick = View.OnClickListener {

		val value = TypedValue()
		var builder: AlertDialog.Builder? = null
		var materialBuilder: MaterialAlertDialogBuilder? = null
		if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
			materialBuilder = MaterialAlertDialogBuilder(this@GoodsActivity)
		} else {
			builder = AlertDialog.Builder(this@GoodsActivity)
		}
		val inflater = layoutInflater
		val dialogView = inflater.inflate(R.layout.order_filter_54, null)
		materialBuilder?.setView(dialogView) ?: builder!!.setView(dialogView)
		val checkPresent = dialogView.findViewById<CheckBox>(R.id.checkPresent)
		checkPresent.isChecked = this@GoodsActivity.filterPresent
		val checkColored = dialogView.findViewById<CheckBox>(R.id.checkColored)
		checkColored.isChecked = this@GoodsActivity.filterColored
		dialogView.findViewById<View>(R.id.checkPrice).visibility = View.GONE
		val preferences = Globals.context!!.getSharedPreferences(javaClass.name, Context.MODE_PRIVATE)
		val checkRemember = dialogView.findViewById<CheckBox>(R.id.checkSave)
		checkRemember.isChecked = preferences.getBoolean("remember", false)
		dialogView.findViewById<View>(R.id.checkSpecialPrice).visibility = View.GONE
		dialogView.findViewById<View>(R.id.checkHistory).visibility = View.GONE
		dialogView.findViewById<View>(R.id.checkChannel).visibility = View.GONE
		dialogView.findViewById<View>(R.id.checkLowLabels).visibility = View.GONE
		// The OK button is a view inside the custom layout, not a dialog button, so its handler
		// closes this dialog itself.
		val dialog: Dialog = materialBuilder?.create()?.also { it.show() } ?: builder!!.show()
		val okButton = dialogView.findViewById<View>(R.id.filter_success)
		okButton.setOnClickListener {
			// filterHasPrice is always cleared because its box is hidden. All three flags are
			// written even when remember is off, but onCreate reads them back only when remember
			// is on.
			filterPresent = checkPresent.isChecked
			filterColored = checkColored.isChecked
			filterHasPrice = false
			val remember = checkRemember.isChecked
			val editor = preferences.edit()
			editor.putBoolean("remember", remember)
			editor.putBoolean("filterPresent", filterPresent)
			editor.putBoolean("filterColored", filterColored)
			editor.putBoolean("filterHasPrice", filterHasPrice)
			editor.apply()
			dialog.cancel()
			updateList()
		}
	}

	/**
	 * An unknown description finds no body and prints nothing. docPrinter is stored before
	 * printing so onActivityResult can resume it after an external app. A MessageException
	 * interrupts the printer and is logged and shown.
	 */
	open fun printForm(prnForm: String) {
		val printer = Printable(this)
		this.docPrinter = DocumentPrinter(this, printer)
		val q = "SELECT Body FROM PrnForms WHERE ObjectId=4 AND DESCR=? LIMIT 1"
		var drText: String? = null
		val c = db!!.rawQuery(q, arrayOf(prnForm))
		if (c.moveToNext()) {
			drText = c.getString(0)
		}
		c.close()
		if (drText != null) {
			try {
				docPrinter!!.print(getString(R.string.goods), drText)
			} catch (ex: MessageException) {
				docPrinter?.interrupt()
				Log.trace(ex)
				Log.logError(ex)
				Log.alertError(this@GoodsActivity, ex)
			}
		}
	}

	private val onFilterChanged = OnSelectedListener { _ ->
		val listFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
		// The widget holds the choice already; it is kept for onCreate, which restores it.
		dbParams.saveGoodGroupFilter("GoodsActivity", listFilter.get() ?: FilterGoodGroup(null, null))
		// Every new filter selection also rebuilds the list.
		updateList()
	}

	override fun updateTitle() {
		val actionBar = supportActionBar
		// The subtitle is the price type's string form after two spaces.
		val suffix = "  $priceType"
		actionBar!!.subtitle = suffix
	}

	/**
	 * Closes the old adapter before building its replacement, then sets the layout manager and the
	 * adapter. The filter button is tinted colorPrimary when no check filter is on and
	 * colorSecondary when any is on.
	 */
	open fun updateList() {
		val oldAdapter = listGoods.adapter as GoodsAdapter?
		oldAdapter?.close()
		val listFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
		val helper = this
		val dbParams = helper.dbParams
		val db = helper.db
		val databaseContext = DrariLixContext(helper, dbParams, db)
		val resID = listModeViews[listViewMode]!!
		val filter = listFilter.get() ?: FilterGoodGroup(null, null)
		val priceType = priceType
		val adapter = GoodsAdapter(databaseContext, resID,
				filter,
				priceType,
				filterPresent, filterColored, filterHasPrice,
				{ onGoodClick(it) },
				{ menuItem -> onContextItemSelected(menuItem) })
		val presentAction = intent.action
		if (presentAction != null) {
			if (presentAction == "Multiselect") {
				// Multiselect lets the adapter collect the selected ids that onOKClick returns.
				adapter.multiChoice = true
			}
		}
		run {
			listGoods.layoutManager = getLayoutManager(listGoods)
			listGoods.adapter = adapter
		}
		val buttonFilter = findViewById<View>(R.id.buttonFilter)

		if (!filterColored && !filterPresent && !filterHasPrice) {
			val tv = TypedValue()
			theme.resolveAttribute(R.attr.colorPrimary, tv, true)
			val screenColor = ColorStateList.valueOf(tv.data)
			buttonFilter.backgroundTintList = screenColor


		} else {
			val tv = TypedValue()
			theme.resolveAttribute(R.attr.colorSecondary, tv, true)
			val screenColor = ColorStateList.valueOf(tv.data)
			buttonFilter.backgroundTintList = screenColor
		}
	}

	open fun setSearchParams() {
		// The list's price type is read on each request (DocPriceTypeParams branch 1).
		GoodsSuggestionProvider54.setParamListener(DocPriceTypeParams(1, this))
	}

	private lateinit var itemSearch: MenuItem
	/**
	 * Set in init, replaced by onCreate and the price-type dialog, and read by every adapter, the
	 * title and the print header.
	 */
	var priceType: PriceType
	protected var filterPresent = false
	protected var filterColored = false
	protected var filterHasPrice = false
	protected var docPrinter: DocumentPrinter? = null

	/**
	 * Runs at construction, before onCreate. It gives priceType the database default and sets the
	 * helper's document to a GoodDoc on the current database.
	 */
	init {
		val params = dbParams
		val database = db
		// default price type of the database
		priceType = kotlin.getDefault(params, database)
		helper.Doc = GoodDoc(DrariLixContext(Globals.context!!, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database))
	}
}
