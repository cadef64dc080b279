/*
 * Extends the parent order-item screen with a storage selector, a discount selector and a
 * discounted sum. initBinding inflates the layout and fills an OrderItemBinding55, which the other
 * methods reach by casting bindingLayout. initWidgets reads the storage, the discount and the
 * document id from the launching intent. Storage changes redraw the stock rest through
 * updateRestColor, and price, count or discount changes recompute the sum through updateTotals.
 * getOutputIntent returns the chosen storage and discount ids.
 */
package ru.belrorex.documents


import com.huawei.hms.push.AgentSettings
import android.annotation.SuppressLint
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.viewbinding.ViewBindings

import java.text.DecimalFormat
import java.text.NumberFormat

import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.BaseComboBoxWidget
import ru.drarilix.common.widgets.FilledTextWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.dbwidgets.UnitWidget

@SuppressLint("SetTextI18n")
class OrderItemActivity : ru.pelsatro.documents.OrderItemActivity() {
	
	/**
	 * Null until initWidgets loads it from the intent, then replaced on each combo box pick;
	 * updateRestColor and getOutputIntent dereference it with !!, so they need initWidgets to have
	 * run.
	 */
	var storage : Storage? = null
	
	/**
	 * The rest query filters by storage, so a new pick must redraw the rest text and its colour.
	 */
	private val onStorageChanged = BaseComboBoxWidget.OnSelectedListener<Storage> { c ->
		storage = c
		updateRestColor()
	}
	
	/**
	 * Id of the document being edited. The rest query skips this document's own GoodActions so its
	 * lines are not counted against the stock. It stays empty until initWidgets reads it.
	 */
	private var docId = ""
	
	/**
	 * Built in onCreate because it captures the DrariLixContext made there; it must be assigned
	 * before initWidgets attaches it, or the lateinit read throws.
	 */
	private lateinit var onDiscountChanged : BaseComboBoxWidget.OnSelectedListener<Discount>
	
	override fun getOutputIntent() : Intent {
		val intent = super.getOutputIntent()
		// Throws if storage was never loaded.
		intent.putExtra("StorageId", storage!!.Id)
		(bindingLayout as OrderItemBinding55).widgetDiscount.get()!!.let{
			intent.putExtra("DiscountId", it.Id)
		}
		return intent
	}
	
	override fun initBinding() {
		// Inflated without a parent; the binding's root becomes the screen content.
		val view = layoutInflater.inflate(R.layout.order_item_55, null, false)
		// Finds a child view the layout must contain, failing with its resource name otherwise
		fun <T : View> required(id : Int) : T = ViewBindings.findChildViewById<T>(view, id)
			?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
		
		val editBonus = required<OutlinedTextWidget>(R.id.EditBonus)
		val editClientFacing = required<OutlinedTextWidget>(R.id.EditClientFacing)
		val editClientRest = required<OutlinedTextWidget>(R.id.EditClientRest)
		val editCount = required<OutlinedTextWidget>(R.id.EditCount)
		val textGoodName = required<TextView>(R.id.TextGoodName)
		val widgetUnit = required<UnitWidget>(R.id.WidgetUnit)
		val editPrice = required<OutlinedTextWidget>(R.id.editPrice)
		val keybMain = required<DecimalKeyboardWidget>(R.id.keybMain)
		val rowClientRestFacing = required<TableRow>(R.id.rowClientRestFacing)
		val rowHistoryPlan = required<TableRow>(R.id.rowHistoryPlan)
		// rowRest and viewMain are only checked for presence and are not stored in the binding.
		required<TableRow>(R.id.rowRest)
		val editSum = required<OutlinedTextWidget>(R.id.sum)
		val textHistory = required<TextView>(R.id.textHistory)
		val textLongDescr = required<TextView>(R.id.textLongDescr)
		val textPlan = required<FilledTextWidget>(R.id.textPlan)
		val textRest2 = required<FilledTextWidget>(R.id.textRest2)
		required<TableLayout>(R.id.viewMain)
		val widgetReq = required<RequisitesWidget>(R.id.viewReq)
		val widgetDiscount = required<DiscountWidget>(R.id.widgetDiscount)
		val widgetPhotos = required<CarouselPhotosWidget>(R.id.widgetPhotos)
		val widgetPriceType = required<PriceTypeWidget>(R.id.widgetPriceType)
		val widgetStorage = required<StorageWidget>(R.id.widgetStorage)
		
		// Fields from OrderItemBinding54 plus the three added by OrderItemBinding55; any field
		// left unset would throw on first access, being lateinit.
		val binding = OrderItemBinding55()
		binding.root = view as LinearLayout
		binding.keybMain = keybMain
		binding.rowClientRestFacing = rowClientRestFacing
		binding.editCount = editCount
		binding.editBonus = editBonus
		binding.rowHistoryPlan = rowHistoryPlan
		binding.textPlan = textPlan
		binding.textRest2 = textRest2
		binding.widgetUnit = widgetUnit
		binding.textGoodName = textGoodName
		binding.textHistory = textHistory
		binding.editPrice = editPrice
		binding.widgetPriceType = widgetPriceType
		binding.editClientRest = editClientRest
		binding.textLongDescr = textLongDescr
		binding.editClientFacing = editClientFacing
		binding.widgetReq = widgetReq
		binding.widgetPhotos = widgetPhotos
		binding.widgetStorage = widgetStorage
		binding.widgetDiscount = widgetDiscount
		binding.editSum = editSum
		bindingLayout = binding
	}
	
	override fun initWidgets(context : DrariLixContext) {
		super.initWidgets(context)
		
		intent.let {
			val storageId = it.getStringExtra("StorageId")
			// StorageId is required: a missing extra throws on !!.
			storage = loadFromBaseOrUninit(dbParams, db, storageId!!)
			(bindingLayout as OrderItemBinding55).widgetStorage.setOnSelectedListener(onStorageChanged)
			// Without UseStorage the selector is hidden, but the loaded storage still drives the
			// rest query.
			if (it.getBooleanExtra("UseStorage", false)) {
				(bindingLayout as OrderItemBinding55).widgetStorage.set(storage)
				(bindingLayout as OrderItemBinding55).widgetStorage.visibility = View.VISIBLE
				(bindingLayout as OrderItemBinding55).widgetStorage.isEnabled = editable && it.getBooleanExtra("StorageEditable", false)
			} else (bindingLayout as OrderItemBinding55).widgetStorage.visibility = View.GONE
			(bindingLayout as OrderItemBinding55).widgetReq.updateForDefaultValues()
			// With DiscountId the discount loads and stays editable unless DiscountEditable is
			// false. Otherwise a Discount built with 9 is set, and both the selector and the sum
			// are hidden, so updateTotals still has an object to read.
			if(it.hasExtra("DiscountId")) {
				val discEnable = it.getBooleanExtra("DiscountEditable", true)
				val itemId = it.getStringExtra("DiscountId")
				val item : Discount = loadFromBaseOrUninit(dbParams, db, itemId!!)
				(bindingLayout as OrderItemBinding55).widgetDiscount.set(item)
				(bindingLayout as OrderItemBinding55).widgetDiscount.isEnabled = discEnable
				(bindingLayout as OrderItemBinding55).widgetDiscount.isFocusable = discEnable
				(bindingLayout as OrderItemBinding55).widgetDiscount.setOnSelectedListener(onDiscountChanged)
			} else {
				(bindingLayout as OrderItemBinding55).widgetDiscount.set(Discount(dbParams, db, 9))
				(bindingLayout as OrderItemBinding55).widgetDiscount.visibility = View.GONE
				(bindingLayout as OrderItemBinding55).editSum.visibility = View.GONE
			}
			// Without DocId it is empty, and the rest query excludes only actions whose Doc equals
			// "".
			docId = it.getStringExtra("DocId") ?: ""
		}
	}
	
	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)
		val context = DrariLixContext(contextLocale, dbParams, db)
		
		onDiscountChanged = BaseComboBoxWidget.OnSelectedListener { updateTotals(context) }
	}
	
	/**
	 * Price changes, count changes and info refreshes all end in updateTotals.
	 */
	override fun onBasePriceChanged(contextDrariLix : DrariLixContext) { updateTotals(contextDrariLix) }
	
	override fun onSomeCountChanged(contextDrariLix : DrariLixContext) {
		updateTotals(contextDrariLix)
	}
	
	override fun updateInfo(contextDrariLix : DrariLixContext) {
		super.updateInfo(contextDrariLix)
		updateTotals(contextDrariLix)
	}
	
	/**
	 * The rest is the stored rests plus movements from other documents, for this good. It is
	 * filtered by storage unless the storage is void, and by firm only when firm rests are
	 * enabled.
	 */
	override fun updateRestColor(){
		// ?4=1 drops the storage filter, an empty ?5 drops the firm filter
		val SQL = " \n" +
			"                    SELECT SUM(Rest)*1000\n" +
			"                    FROM (\n" +
			"                        SELECT SUM(COALESCE(GoodRests.Rest, 0)) AS Rest\n" +
			"                        FROM GoodRests\n" +
			"                        WHERE GoodRests.Good = ?1 AND (?4=1 OR GoodRests.Storage=?3) AND (?5=\"\" OR GoodRests.Firm=?5)\n" +
			"                    \n" +
			"                        UNION ALL\n" +
			"                    \n" +
			"                        SELECT SUM(COALESCE(GoodActions.Count, 0)) AS Rest\n" +
			"                        FROM GoodActions\n" +
			"                        WHERE GoodActions.Good = ?1 AND (?4=1 OR GoodActions.Storage=?3) AND (?5=\"\" OR GoodActions.Firm=?5) AND GoodActions.Doc!=?2\n" +
			"                    )\n" +
			"                "
		val stat = db.compileStatement(SQL)
		// Parameters are numbered, so binding order does not matter; ?1 good, ?2 document, ?3
		// storage, ?4 no-storage flag, ?5 firm.
		stat.bindString(2, docId)
		stat.bindString(1, good.Id)
		// When firm rests are off, or no FirmId was passed, the empty string drops the firm
		// filter.
		val firmId = if (AgentSettings.isUseFirmInRests(db)) intent.getStringExtra("FirmId") ?: "" else ""
		stat.bindString(5, firmId)
		stat.bindString(3, storage!!.Id)
		// A void storage binds 1, which counts every storage.
		stat.bindLong(4, (if(storage!!.isVoid) 1 else 0).toLong())
		// The query scales by 1000 before the long result truncates, so three decimals survive:
		// 12.3456 becomes 12345, then 12.345.
		val restValue = stat.simpleQueryForLong().toDouble()/1000
		stat.close()

		if(!useRest) (bindingLayout as OrderItemBinding55).textRest2.text = " "
		else {
			// When the unit has a positive minimum, it is appended as "(min N unit)".
			if(good.getMinEdProd(unit) <= 0) (bindingLayout as OrderItemBinding55).textRest2.text = Formatter.formatGoodBaseCount(restValue, good, unit, true, true, Globals.CurrentDatabase!!.showRestAsUpSht())
			else (bindingLayout as OrderItemBinding55).textRest2.text = Formatter.formatGoodBaseCount(restValue, good, unit, true, true, Globals.CurrentDatabase!!.showRestAsUpSht()) + " (min " + Log.formatDoubleTrimZeros(good.getMinEdProd(unit))+ " " + unit.Descr + ")"
			
			// Special symbols are stripped before the locale parse; unparsable text counts as 0.0.
			val count = runCatching{(NumberFormat.getInstance() as DecimalFormat).run {
				maximumFractionDigits = 2
				minimumFractionDigits = 2
				parse(regexSpecialSymbols.replace((bindingLayout as OrderItemBinding55).editCount.text.toString(), ""))
			}}.getOrNull()?.toDouble() ?: 0.0
			val editBonus = runCatching{(NumberFormat.getInstance() as DecimalFormat).run {
				maximumFractionDigits = 2
				minimumFractionDigits = 2
				parse(regexSpecialSymbols.replace((bindingLayout as OrderItemBinding55).editBonus.text.toString(), ""))
			}}.getOrNull()?.toDouble() ?: 0.0
			// A count below the unit minimum is marked with colorBad.
			if (count < good.getMinEdProd(unit)) (bindingLayout as OrderItemBinding55).editCount.setTextColor(colorBad)
			else (bindingLayout as OrderItemBinding55).editCount.setTextColor(colorDefault)
			// Ordered quantity in base units is compared with the rest: count 3, bonus 1, coef 6
			// gives 24, which is red against a rest of 20. Otherwise the theme's foreground colour
			// is used.
			val textRestColor =
				if ((count + editBonus) * unit._coef > restValue) Color.RED
				else TypedValue().run {
					theme.resolveAttribute(android.R.attr.colorForeground, this, true)
					data
				}
			(bindingLayout as OrderItemBinding55).textRest2.setTextColor(textRestColor)
		}
	}
	
	/**
	 * price = basePrice×coef rounded, amount = count×price rounded, and the discount amount is
	 * amount×discount/100. For example, basePrice 10.5, coef 2 and count 3 give 21.0 and then
	 * 63.0; a discount of 5 gives 315/100 = 3.15, so 59.85 is shown.
	 */
	private fun updateTotals(context : DrariLixContext) {
		val discount = (bindingLayout as OrderItemBinding55).widgetDiscount.get()!!
		val price = (basePrice * unit._coef).moneyRound()
		// Despite its name, this holds the line amount, not the quantity.
		val count = (parseDouble((bindingLayout as OrderItemBinding55).editCount.text.toString()) * price).moneyRound()
		val sum = (count * discount.discount).roundToInt() / 100.0
		 (bindingLayout as OrderItemBinding55).editSum.text = Log.formatSum(context.locale, context.currency, count - sum, true, false)
	}
	
	// Rounds to two decimals; infinite and NaN values stay as they are
	private fun Double.moneyRound() : Double =
		if (!isInfinite() && !isNaN()) (this * 100).roundToInt() / 100.0 else this
	
}

/** The object of type T (Storage or Discount, the two this screen loads) with this id; an unknown id gives T's empty object. */
private inline fun <reified T : DbObject> loadFromBaseOrUninit(dbParams : DatabaseParams, db : SQLiteDatabase, id : String) : T =
	when (T::class) {
		// The branch is picked by T::class, so the final cast to T matches the loaded type; any
		// other type throws.
		Storage::class -> Storage.load(dbParams, db, id)
		Discount::class -> Discount.load(dbParams, db, id)
		else -> throw IllegalArgumentException(T::class.java.name)
	} as T
