/*
 * Shows and edits a sale order's extra details (comment, delivery date, self-delivery flag,
 * requisites, photos and categories) together with totals computed from its rows. onCreateView
 * inflates the layout and resolves two text colors. prepareControls routes every widget selection
 * to the activity's controller, and render copies values from the activity's current state into
 * the widgets and recomputes the totals. Before a save, trySaveDoc syncs the requisites, rejects
 * empty required fields and collects minimum-sum warnings.
 */
package ru.pelsatro.documents.saleorder

import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.documents.updateWidget
import ru.drarilix.common.Log
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.huawei.hms.core.aidl.CodecLookup

import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.multiversion.dbwidgets.DateTimeWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

open class SaleOrderOther : SaleOrderFragment() {
	/**
	 * This reads saleOrderActivity and viewRoot, so it must run after onCreateView; otherwise the
	 * lateinit access throws. It points both table-based widgets at the header table, stores the
	 * requisites returned by CodecLookup.updateDefaultValues through the controller, and then
	 * passes the isModified value it read beforehand to setModified.
	 */
	final override fun init(state: SaleOrderState54) : SaleOrderState54 {
		viewRoot.findViewById<RequisitesWidget?>(R.id.viewReq)!!.tableID = state.doc.headerTable.Id
		viewRoot.findViewById<CategoriesWidget?>(R.id.widgetCategories)!!.tableId = state.doc.headerTable.Id
		val modified = state.isModified
		val requisites = CodecLookup.updateDefaultValues(saleOrderActivity.dbParams, saleOrderActivity.db, state.doc.Requisites, state.doc, state.doc.headerTable.Id)
		val state2 = saleOrderActivity.controller.setRequisites(requisites, state)
		return saleOrderActivity.controller.setModified(state2, modified)
	}

	/**
	 * The fragment stores its activity, its view and both colors here. colorDefault comes from the
	 * theme's colorForeground attribute and colorBad from unired, and updateInfoFields later
	 * switches the sum's text between these two colors.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?) : View {
		saleOrderActivity = activity as SaleOrderActivity
		viewRoot = inflater.inflate(R.layout.order_other_54, container, false)
		TypedValue().let {
			saleOrderActivity.theme.resolveAttribute(android.R.attr.colorForeground, it, true)
			colorDefault = it.data
		}
		colorBad = resources.getColor(R.color.unired)
		prepareControls()
		return viewRoot
	}

	/**
	 * Listeners are attached again after the view state is restored.
	 */
	final override fun onViewStateRestored(savedInstanceState: Bundle?) : Unit {
		super.onViewStateRestored(savedInstanceState)
		prepareControls()
	}

	/**
	 * Each listener sends the fragment, the widget's id and the widget's current value to the
	 * controller's onWidgetSelected.
	 */
	fun prepareControls() : Unit {
		viewRoot.findViewById<OutlinedTextWidget?>(R.id.widgetComment)!!.also {w -> w.setOnSelectedListener { saleOrderActivity.controller.onWidgetSelected(this@SaleOrderOther, R.id.widgetComment, w.get()) } }
		viewRoot.findViewById<DateTimeWidget?>(R.id.WidgetDeliver)!!.also {w -> w.setOnSelectedListener { saleOrderActivity.controller.onWidgetSelected(this@SaleOrderOther, R.id.WidgetDeliver, w.get()) } }
		viewRoot.findViewById<CheckBoxWidget?>(R.id.WidgetSelfDeliver)!!.also {w -> w.setOnSelectedListener { saleOrderActivity.controller.onWidgetSelected(this@SaleOrderOther, R.id.WidgetSelfDeliver, w.get()) } }
		viewRoot.findViewById<RequisitesWidget?>(R.id.viewReq)!!.also {w -> w.setOnSelectedListener { saleOrderActivity.controller.onWidgetSelected(this@SaleOrderOther, R.id.viewReq, w.get()) } }
		viewRoot.findViewById<CarouselPhotosWidget?>(R.id.viewPhotos)!!.also {w -> w.setOnSelectedListener { saleOrderActivity.controller.onWidgetSelected(this@SaleOrderOther, R.id.viewPhotos, w.get()) } }
		viewRoot.findViewById<CategoriesWidget?>(R.id.widgetCategories)!!.also {w -> w.setOnSelectedListener { saleOrderActivity.controller.onWidgetSelected(this@SaleOrderOther, R.id.widgetCategories, w.get()) } }
	}

	final override fun onVisibilityChanged(visible: Boolean) : Unit {
		if(visible)
			render()
	}

	final override fun render() : Unit {
		// Nothing is drawn while another fragment of the activity is current; onVisibilityChanged
		// calls render again once this fragment becomes visible.
		if(!saleOrderActivity.isCurrentFragment(this)) return
		updateInfoFields()
		val widgetComment = viewRoot!!.findViewById<OutlinedTextWidget?>(R.id.widgetComment)!!
		val widgetCategories = viewRoot!!.findViewById<CategoriesWidget?>(R.id.widgetCategories)!!
		val widgetDeliver = viewRoot!!.findViewById<DateTimeWidget?>(R.id.WidgetDeliver)!!
		val widgetSelfDeliver = viewRoot!!.findViewById<CheckBoxWidget?>(R.id.WidgetSelfDeliver)!!
		val widgetRequisites = viewRoot!!.findViewById<RequisitesWidget?>(R.id.viewReq)!!
		val widgetPhotos = viewRoot!!.findViewById<CarouselPhotosWidget?>(R.id.viewPhotos)!!
		val textSentMessage = viewRoot!!.findViewById<TextView?>(R.id.textSentMessage)!!
		val doc = saleOrderActivity.mState!!.doc
		widgetPhotos?.set(doc)
		val comment = doc.Comment
		// The comment is written only when its text differs, so an unchanged value is not set
		// again.
		if(widgetComment.get() != comment) widgetComment.set(comment)
		widgetDeliver.updateWidget(doc.delivery)
		widgetSelfDeliver.updateWidget(doc.selfDeliver)
		textSentMessage?.updateWidget(doc.sentMessage)
		widgetCategories?.updateWidget(doc.Categories)

		updateWidgetReq()

		// The document's Editable() result switches every input widget on or off together.
		val editable = saleOrderActivity.mState!!.doc.Editable()
		widgetComment.isEnabled = editable
		widgetCategories.isEnabled = editable
		widgetDeliver.isEnabled = editable
		widgetSelfDeliver.isEnabled = editable
		widgetRequisites.isEnabled = editable
		widgetPhotos?.isEnabled = editable
	}

	final override fun onSaveInstanceState(outState: Bundle) : Unit {
	}

	/**
	 * The checks run in order. The requisites are synced first. If checkRequiredFields returns a
	 * non-null field, its name goes into msgFieldEmpty and a MessageException is thrown, which
	 * stops the save before the minimum-sum check. Minimum-sum problems are only added to list as
	 * warnings.
	 */
	@Throws(MessageException::class)
	override fun trySaveDoc(list: ArrayList<Warning>) : Unit {
		updateWidgetReq()
		// проверить незаполненные поля
		val badField = viewRoot.findViewById<View?>(R.id.viewReq).let { (it as RequisitesWidget).checkRequiredFields() }
		if(badField != null) {
			throw MessageException(String.format(getString(R.string.msgFieldEmpty), badField))
		}

		// мин. сумма документа
		list.addAll(checkMinDocSum(saleOrderActivity.contextDrariLix!!, saleOrderActivity.mState!!.doc.client, saleOrderActivity.mState!!.doc.docSum, saleOrderActivity.mState!!.doc.nameMinSum))
	}

	/**
	 * Totals are recomputed from every row on each call. textSum shows sumWODiscount, which builds
	 * up each row's sum after the percentage is taken off. textDiscount shows sumDiscounted, which
	 * builds up the amount taken off. Weight and counts include bonus quantities.
	 */
	open fun updateInfoFields() : Unit {
		var sumWODiscount = 0.0
		var sumDiscounted = 0.0
		var itemsCount = 0
		var weight = 0.0
		val discount = saleOrderActivity.mState!!.doc.discount
		val discountPercent = discount?.discount ?: 0.0
		var countInBase = 0.0
		var countInDefaultUnit = 0.0

		for(row in saleOrderActivity.mState!!.doc.table.values) {
			// A row counts as an item if it has a positive count or bonus, a clientFacing or
			// clientRest value, or non-empty requisites.
			if(row.count as Double > 0 || row.bonus as Double > 0 || row.clientFacing != null || row.clientRest != null || row.requisites.isNotEmpty()) itemsCount += 1

			var sumOfPrice = row.price * (row.count as Double)
			// The value is rounded to cents as (100·x) rounded, divided by 100. The rounding is
			// skipped for infinite or NaN values, because roundToInt throws on NaN.
			if(!sumOfPrice.isInfinite() && !sumOfPrice.isNaN()) sumOfPrice = (100 * sumOfPrice).roundToInt() / 100.0
			// For example, with price 12.5, count 3 and a 10% discount, sumOfPrice is 37.5 and
			// this value is 37.5 − 3.75 = 33.75. That adds 33.75 to sumWODiscount and 3.75 to
			// sumDiscounted.
			var discount = sumOfPrice - sumOfPrice * discountPercent / 100
			if(!discount.isInfinite() && !discount.isNaN()) discount = (100 * discount).roundToInt() / 100.0

			sumDiscounted = sumOfPrice - discount + sumDiscounted
			sumWODiscount = sumWODiscount + discount

			// Вес
			weight = ((row.count as Double) + (row.bonus as Double)) * (row.unit._weight as Double) + weight

			// Кол-во в базовой единице
			val countInBaseTmp = ((row.count as Double) + (row.bonus as Double)) * (row.unit._coef as Double)

			// For example, a count of 2 plus a bonus of 1 in a unit with coefficient 6 gives 18
			// base units.
			countInBase = countInBaseTmp + countInBase

			// Кол-во в единице по умолчанию
			if(row.good.defaultUnit._coef as Double != 0.0)
				countInDefaultUnit = countInBaseTmp / (row.good.defaultUnit._coef as Double) + countInDefaultUnit
		}

		viewRoot.findViewById<TextView?>(R.id.textSum)!!.text = Log.formatSum(saleOrderActivity.contextDrariLix!!.locale, saleOrderActivity.contextDrariLix!!.currency, sumWODiscount, true, true)
		viewRoot.findViewById<TextView?>(R.id.textDiscount)!!.text = Log.formatSum(saleOrderActivity.contextDrariLix!!.locale, saleOrderActivity.contextDrariLix!!.currency, sumDiscounted, true, true)

		viewRoot.findViewById<TextView?>(R.id.textTotalWeight)!!.text = "${ru.drarilix.common.Formatter.formatDoubleTrimZeros(weight)} ${getString(R.string.kilogramShort)}"

		viewRoot.findViewById<TextView?>(R.id.textTotalCount)!!.text = String.format("%s (%s), %s(%s)",
				ru.drarilix.common.Formatter.formatDoubleTrimZeros(countInBase), getString(R.string.baseUnitShort),
				ru.drarilix.common.Formatter.formatDoubleTrimZeros(countInDefaultUnit), getString(R.string.defUnitShort))

		viewRoot.findViewById<TextView?>(R.id.textTotalItems)!!.text = itemsCount.toString()

		// минимальная сумма
		if(!saleOrderActivity.mState!!.doc.client.isVoid) {
			val rowMinSum = viewRoot.findViewById<View?>(R.id.rowMinSum)!!
			val valMinSum = saleOrderActivity.mState!!.doc.client.getMinDocSumma(saleOrderActivity.mState!!.doc.nameMinSum)
			// A positive minimum shows its row. Both sums turn colorBad while sumWODiscount is
			// below the minimum, for example 900 against 1000.
			if(valMinSum > 0) {
				val textMinSum = viewRoot.findViewById<TextView?>(R.id.textMinSum)!!
				textMinSum.text = Log.formatSum(saleOrderActivity.contextDrariLix!!.locale, saleOrderActivity.contextDrariLix!!.currency, valMinSum, true, true)

				rowMinSum.visibility = View.VISIBLE
				val color = if(sumWODiscount < valMinSum) colorBad else colorDefault
				viewRoot.findViewById<TextView?>(R.id.textSum)!!.setTextColor(color)
				textMinSum.setTextColor(color)
			} else {
				// The color is reset here and in the branch below, because an earlier render may
				// have left textSum in colorBad.
				rowMinSum.visibility = View.GONE
				viewRoot.findViewById<TextView?>(R.id.textSum)!!.setTextColor(colorDefault)
			}
		} else {
			viewRoot.findViewById<View?>(R.id.rowMinSum)!!.visibility = View.GONE
			viewRoot.findViewById<TextView?>(R.id.textSum)!!.setTextColor(colorDefault)
		}
	}

	/**
	 * A different document object (checked by identity) relinks the widget and reloads its
	 * requisites. The equality check then also catches changed requisites on the same document.
	 */
	fun updateWidgetReq() : Unit {
		val widget = viewRoot.findViewById<RequisitesWidget?>(R.id.viewReq)!!

		val doc = saleOrderActivity.mState!!.doc
		if(widget.linkedObject !== doc) {
			widget.linkedObject = doc
			widget.set(doc.Requisites)
		}

		if(doc.Requisites != widget.get()) widget.set(doc.Requisites)
	}

	/**
	 * Both colors stay 0 until onCreateView resolves them.
	 */
	var colorDefault : Int = 0
	var colorBad : Int = 0
	lateinit var saleOrderActivity: SaleOrderActivity
	lateinit var viewRoot: View
}
