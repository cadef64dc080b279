/*
 * Extends the base sale-order goods fragment with behaviour for the document held in the
 * activity's state: barcode scans, mark checks on save, the goods table adapter, and editing of a
 * single row in a separate item screen. Each handler reads SaleOrderActivity.state55 and
 * controller55 again instead of caching them, and writes changes back with setState, so it works
 * on the latest document. A row tap saves positionEdit and packs the row into Intent extras.
 * onRequestCodeRowChanged reads back the same extra names, clears positionEdit and passes the
 * rebuilt row to controller55.onRowChanged. The client prices menu starts a data exchange with
 * request code 9, and onActivityResult then offers to recalculate prices.
 */
package ru.belrorex.documents.saleorder





import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.hatool.SaleOrderGoodsScan
import com.huawei.hms.push.AgentSettings
import java.util.ArrayList
import java.util.Collections

import kotlin.collections.checkLabels
import kotlin.collections.gotoBarcode
import kotlin.math.roundToInt

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.jetty.io.SimpleBuffers
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.Warning
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose
import ru.pelsatro.documents.saleorder.SaleOrderState54
import ru.belrorex.communication.DataExchangeActivity
import ru.belrorex.documents.BuyActivityParams

/**
 * Every handler casts activity to SaleOrderActivity, so hosting this fragment in any other
 * activity throws ClassCastException on first use.
 */
class SaleOrderGoods : ru.pelsatro.documents.saleorder.SaleOrderGoods() {
  
  /**
   * Scans are ignored while another fragment is current. Otherwise gotoBarcode gets the document
   * rows, the scanned code and whether the document reason id is empty, plus a receiver wired to
   * both this fragment and the controller.
   */
  override fun goToBarcode(barcode: Barcode) {
    if (!activity.isCurrentFragment(this)) return
    val controller55 = (activity as SaleOrderActivity).controller55
    val state55 = (activity as SaleOrderActivity).state55
    val context = DrariLixContext(activity, activity.dbParams, activity.db)
    val doc = state55.doc
    val rows = doc.table.values
    val noReason = doc.idDocReason.isEmpty()
    val listener = SaleOrderGoodsScan.Receiver()
    listener.goods = this
    listener.controller = controller55
    gotoBarcode(context, rows, barcode, noReason, listener)
  }
  
  /**
   * Runs the base checks first. Then, only for sale documents, it checks the marking labels of all
   * rows. When the check returns no message, nothing is added.
   */
  override fun trySaveDoc(warnings: ArrayList<Warning>) {
    super.trySaveDoc(warnings)
    val isSaleDocument = (activity as SaleOrderActivity).state55.doc is SaleDocument
    if (isSaleDocument) {
      val result = checkLabels(
          DrariLixContext(activity, activity.dbParams, activity.db),
          (activity as SaleOrderActivity).state55.doc.table.values
      )
      val message = result.message as String?
      if (message != null) {
        // Missing or excess mandatory marks add a Warning with flags true, true, false, while
        // missing optional marks alone add one with all flags false. The mandatory cases are
        // tested first, so only one warning is ever added here.
        if (result.isInsufficientOfMarks || result.isExcessOfMarks) warnings.add(
            Warning(
                message,
                true,
                true,
                false
            )
        )
        else if (result.isInsufficientOfOptionalMarks) warnings.add(Warning(message, false, false, false))
      }
    }
  }
  
  /**
   * The document and the rests filter are passed as lambdas, so they are evaluated against
   * whatever state is current when the adapter calls them. When no MR price type is set, an empty
   * string and a false flag are passed instead.
   */
  override fun createTableAdapter(group: FilterGoodGroup?): GoodsTableAdapter {
    val state55 = (activity as SaleOrderActivity).state55
    val controller55 = (activity as SaleOrderActivity).controller55
    val adapter = SaleOrderTableAdapter(
        activity.contextDrariLix,
        activity.listModeViews[activity.listViewMode]!!,
        { (activity as SaleOrderActivity).state55.doc },
        controller55.isStorageInTable(state55),
        activity.dbParams.defaultPriceType,
        if (AgentSettings.getMRPriceType(activity.db) != null) AgentSettings.getMRPriceType(activity.db)!! else "",
        AgentSettings.getMRPriceType(activity.db) != null,
        {
          // Rests are filtered by the table's default storage or the document's one, and by firm if enabled
          val idStorage: String? = if (controller55.isStorageInTable(state55)) AgentSettings.getDefaultStorage(
              activity.dbParams,
              activity.db
          ) else state55.doc.storage.Id
          // When firm-based rests are off the firm id is empty. A null storage id is turned into
          // an empty string on the next line.
          val idFirm = if (AgentSettings.isUseFirmInRests(activity.db)) state55.doc.firm.Id
          else ""
          ru.belrorex.documents.saleorder.SaleOrderTableAdapter.ItemsFilter(idStorage ?: "", idFirm, state55.filter)
        },
        { pos: Int -> (viewRoot.findViewById<RecyclerView>(R.id.GoodsView).adapter as GoodsTableAdapter).onRowClick(pos) }
    )
    // Fast count edits are shown in viewFastCount and textCount and are tied to the cell with id
    // textCell4.
    adapter.setFastCountChangeListener(
        viewRoot.findViewById<View>(R.id.viewFastCount),
        viewRoot.findViewById<TextView>(R.id.textCount),
        SimpleBuffers(this)
    )
    adapter.fastCountChangeCellId = R.id.textCell4
    // A row editor is opened only when the document has a client that is not void. Otherwise a
    // toast asks for a client and no state changes.
    adapter.rowClickListener = { pos: Int ->
      val currentState55 = (activity as SaleOrderActivity).state55
      val currentController55 = (activity as SaleOrderActivity).controller55
      val doc = currentState55.doc
      if (doc.client != null && !doc.client.isVoid) {
        val row: GoodRow? = (viewRoot.findViewById<RecyclerView>(R.id.GoodsView).adapter as GoodsTableAdapter)
            .getItem(pos)
        if (row != null) {
          // positionEdit is stored before launching so onRequestCodeRowChanged can find the same
          // row later. That method resets it to -1.
          currentState55.positionEdit = pos
          (activity as SaleOrderActivity).setState(currentState55)
          val unit = row.unit
          Log.assertTrue("unit is null", unit != null)
          val empty = row.isEmpty()
          // An empty row is first given the document discount and, when storage is kept per row,
          // the storage from getStorageLastEdit. Its values are sent only after that.
          if (empty) {
            row.discount = doc.discount
            if (currentController55.isStorageInTable(currentState55)) {
              row.storage = currentController55.getStorageLastEdit(currentState55)
            }
          }
          val intent = Intent()
          intent.setClass(Globals.context, OrderItemActivityCompose::class.java)
          intent.action = "EditRow"
          intent.putExtra("GOOD", row.good.Id)
          intent.putExtra("FIRM", doc.firm.Id)
          intent.putExtra("SERIES", row.series)
          // Labels already used by rows of other goods
          val otherLabels = ArrayList<String>()
          for (other in doc.table.values) {
            // Rows of the same good are skipped, so the good's own labels are not counted as
            // taken. Example: rows A[s1], B[s2], A[s3], opened from an A row, give OTHER_LABELS
            // [s2].
            if (other.good == row.good) {
              continue
            }
            Collections.addAll(otherLabels, *other.series)
          }
          intent.putExtra("OTHER_LABELS", otherLabels.toTypedArray())
          val isSale = doc is SaleDocument
          // Series entry is enabled only for sale documents whose good is markable, and only when
          // marks are turned on in settings.
          val useSeries = if (isSale) {
            row.good.internalProps.isMarkable != Good.Markable.NotMarkable && AgentSettings.isUseMarks(activity.db)
          } else {
            false
          }
          intent.putExtra("USE_SERIES", useSeries)
          intent.putExtra("COUNT", row.count)
          intent.putExtra("BONUS", row.bonus)
          // Client rest and facing are sent only when set. The receiving side tells absence by
          // hasExtra and then stores null.
          val clientRest = row.clientRest
          if (clientRest != null) {
            intent.putExtra("CLIENT_REST", clientRest.toDouble())
          }
          val clientFacing = row.clientFacing
          if (clientFacing != null) {
            intent.putExtra("CLIENT_FACING", clientFacing.toDouble())
          }
          // Price per base unit
          var basePrice: Double = row.price
          if (unit != null) {
            val coef = unit._coef
            // Dividing by the unit coefficient gives the price of the base unit. A zero
            // coefficient leaves the price unchanged. Example: a price of 120.0 for a unit with
            // coef 12 sends BASE_PRICE 10.0.
            if (coef != 0.0) {
              basePrice /= coef
            }
          }
          intent.putExtra("BASE_PRICE", basePrice)
          if (unit != null) {
            intent.putExtra("UNIT_ID", unit.Id)
          } else {
            intent.putExtra("UNIT_ID", "")
          }
          // An empty row has no price of its own yet, so the document price type is sent.
          if (empty) {
            intent.putExtra("PRICE_TYPE_ID", doc.priceType.Id)
          } else {
            val priceType = row.priceType
            // The price type is passed only if the row price still matches it
            if (Math.abs(row.price - row.good.getBasePrice(priceType.Id) * row.unit._coef) < 0.005) {
              intent.putExtra("PRICE_TYPE_ID", priceType.Id)
            } else {
              intent.putExtra("PRICE_TYPE_ID", "")
            }
          }
          intent.putExtra("USE_STORAGE", true)
          val storageInTable = currentController55.isStorageInTable(currentState55)
          // With storage per row, the editor may change the row's storage. Otherwise the document
          // storage is sent as read-only.
          if (storageInTable) {
            intent.putExtra("STORAGE_ID", row.storage.Id)
            intent.putExtra("STORAGE_EDITABLE", true)
          } else {
            intent.putExtra("STORAGE_ID", (activity as SaleOrderActivity).state55.doc.storage.Id)
            intent.putExtra("STORAGE_EDITABLE", false)
          }
          intent.putExtra("STORAGE_IN_TABLE", storageInTable)
          intent.putExtra("DISCOUNT_ID", row.discount.Id)
          intent.putExtra("TABLE_ID", if (isSale) 13 else 15)
          intent.putExtra("REQUISITES", row.requisites)
          val salesHelp = row.salesHelp
          // Plan and history are sent only when the row has salesHelp data.
          if (salesHelp != null) {
            intent.putExtra("PLAN", salesHelp.Plan)
            intent.putExtra("HISTORY", salesHelp.History)
          }
          intent.putExtra("EDITABLE", doc.Editable())
          // Each editable flag needs an editable document plus a permission on the good. Price and
          // price type also need the client's priceTypeEditable. Discount needs the client not to
          // mark discounts as not editable.
          intent.putExtra(
              "PRICE_EDITABLE",
              doc.Editable() && row.good.internalProps.priceEditable && doc.client.priceTypeEditable
          )
          intent.putExtra(
              "TYPE_PRICE_EDITABLE",
              doc.Editable() && row.good.internalProps.typePriceEditable && doc.client.priceTypeEditable
          )
          intent.putExtra(
              "DISCOUNT_EDITABLE",
              doc.Editable() && row.good.internalProps.discountEditable && !doc.client.internalProps.discountNotEditable
          )
          // Fields are shown unless the database setting "1" hides them
          val useClientRest = if (isSale) {
            // Each of the three fields reads one right for sale documents and another for order
            // documents, with default "0". Only the exact value "1" hides the field, and a null
            // result would throw at the "!!".
            val db = activity.db
            val hidden: String = AgentSettings.getRight(
                db,
                "\u0421\u043a\u0440\u044b\u0442\u044c\u041f\u043e\u043b\u0435\u041e\u0441\u0442\u0430\u0442\u043e\u043a\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u041f\u0440\u043e\u0434\u0430\u0436\u0430",
                "0"
            )!!
            !(hidden.length != 0 && hidden == "1")
          } else {
            val db = activity.db
            val hidden: String = AgentSettings.getRight(
                db,
                "\u0421\u043a\u0440\u044b\u0442\u044c\u041f\u043e\u043b\u0435\u041e\u0441\u0442\u0430\u0442\u043e\u043a\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0417\u0430\u043a\u0430\u0437",
                "0"
            )!!
            !(hidden.length != 0 && hidden == "1")
          }
          intent.putExtra("USE_CLIENT_REST", useClientRest)
          val useClientFacing = if (isSale) {
            val db = activity.db
            val hidden: String = AgentSettings.getRight(
                db,
                "\u0421\u043a\u0440\u044b\u0442\u044c\u041f\u043e\u043b\u0435\u0424\u044d\u0439\u0441\u0438\u043d\u0433\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u041f\u0440\u043e\u0434\u0430\u0436\u0430",
                "0"
            )!!
            !(hidden.length != 0 && hidden == "1")
          } else {
            val db = activity.db
            val hidden: String = AgentSettings.getRight(
                db,
                "\u0421\u043a\u0440\u044b\u0442\u044c\u041f\u043e\u043b\u0435\u0424\u044d\u0439\u0441\u0438\u043d\u0433\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0417\u0430\u043a\u0430\u0437",
                "0"
            )!!
            !(hidden.length != 0 && hidden == "1")
          }
          intent.putExtra("USE_CLIENT_FACING", useClientFacing)
          val useBonus = if (isSale) {
            val db = activity.db
            val hidden: String = AgentSettings.getRight(
                db,
                "\u0421\u043a\u0440\u044b\u0442\u044c\u041f\u043e\u043b\u0435\u0411\u043e\u043d\u0443\u0441\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u041f\u0440\u043e\u0434\u0430\u0436\u0430",
                "0"
            )!!
            !(hidden.length != 0 && hidden == "1")
          } else {
            val db = activity.db
            val hidden: String = AgentSettings.getRight(
                db,
                "\u0421\u043a\u0440\u044b\u0442\u044c\u041f\u043e\u043b\u0435\u0411\u043e\u043d\u0443\u0441\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0417\u0430\u043a\u0430\u0437",
                "0"
            )!!
            !(hidden.length != 0 && hidden == "1")
          }
          intent.putExtra("USE_BONUS", useBonus)
          intent.putExtra("CLIENT_ID", doc.client.Id)
          intent.putExtra("ID_DOC", doc.headerTable.Name + "_" + doc.Number)
          intent.putExtra("IS_CHECK_PRESENCE", true)
          // The good goes to showOrderItem together with every extra set above.
          activity.showOrderItem(row.good, intent)
        }
      } else {
        Toast.makeText(activity, R.string.msgClientEmpty, Toast.LENGTH_LONG).show()
      }
    }
    return adapter
  }
  
  /**
   * Nothing is added in order-item mode. The barcode item is forced onto the action bar only for
   * sale documents with marks enabled.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    if (activity.isOrderItemMode) return
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.order_goods_55, menu)
    val menuItemBarcode: MenuItem? = menu.findItem(R.id.menuBarcode)
    if (menuItemBarcode != null && (activity as SaleOrderActivity).state55.doc is SaleDocument && AgentSettings.isUseMarks(activity.db)) menuItemBarcode.setShowAsAction(
        MenuItem.SHOW_AS_ACTION_ALWAYS
    )
  }
  
  /**
   * Client prices are offered only while the document is editable. In order-item mode the menu is
   * left untouched.
   */
  override fun onPrepareOptionsMenu(menu: Menu) {
    if (activity.isOrderItemMode) return
    menu.findItem(R.id.menuClientPrices).isVisible = (activity as SaleOrderActivity).state55.doc.Editable()
    super.onPrepareOptionsMenu(menu)
  }
  
  /**
   * With a void client an error is shown and nothing starts. Otherwise the client and contract ids
   * go to the data exchange screen under request code 9, which onActivityResult matches. The base
   * handler still runs in every case.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
  
    if (item.itemId == R.id.menuClientPrices) {
      val doc = (activity as SaleOrderActivity).state55.doc
  
      if (doc.client.isVoid) {
        Log.alertError(activity, R.string.msgClientEmpty)
        return super.onOptionsItemSelected(item)
      }
  
      val intent = Intent().apply {
        setClass(Globals.context, DataExchangeActivity::class.java)
        action = "LoadClientPrices"
        putExtra("ClientId", doc.client.Id)
        putExtra("ContractId", doc.contract.Id)
      }
  
      startActivityForResult(intent, 9)
    }
    return super.onOptionsItemSelected(item)
  }
  
  /**
   * Registers search parameters with the suggestion provider, including whether storage is kept
   * per row.
   */
  override fun setSearchParams() {
    val isStorageInTable = (activity as SaleOrderActivity).controller55.isStorageInTable(
        (activity as SaleOrderActivity).state55
    )
    GoodsSuggestionProvider54.setParamListener(BuyActivityParams(1, this, isStorageInTable))
  }
  
  /**
   * Nothing happens when no row is being edited, that is when positionEdit is below 0.
   * positionEdit is cleared before the view and row lookups, so the edit also ends when the view,
   * adapter or row is missing.
   */
  override fun onRequestCodeRowChanged(data: Intent) {
    val position = (activity as SaleOrderActivity).state55.positionEdit
    if (position < 0) return
    val saleOrderActivity = activity as SaleOrderActivity
    val state55 = (activity as SaleOrderActivity).state55
    state55.positionEdit = -1
    saleOrderActivity.setState(state55)
    val view = viewRoot.findViewById<RecyclerView>(R.id.GoodsView) ?: return
    val adapter = view.adapter as GoodsTableAdapter? ?: return
    val row = adapter.getItem(position) ?: return
    // A missing COUNT or BONUS becomes 0.0. A missing client rest or facing clears that field to
    // null, which matches how they were sent only when set.
    row.count = data.getDoubleExtra("COUNT", 0.0)
    row.bonus = data.getDoubleExtra("BONUS", 0.0)
  
    if (data.hasExtra("CLIENT_REST")) row.setClientRest(data.getDoubleExtra("CLIENT_REST", 0.0))
    else row.setClientRest(null)
  
    if (data.hasExtra("CLIENT_FACING")) row.setClientFacing(data.getDoubleExtra("CLIENT_FACING", 0.0))
    else row.setClientFacing(null)
  
    // The unit is loaded before the price because the price is rebuilt from the unit's
    // coefficient.
    row.unit = GoodUnit.load(activity.dbParams, activity.db, row.good.Id, data.getStringExtra("UNIT_ID"))
  
    row.priceType = PriceType.load(activity.dbParams, activity.db, data.getStringExtra("PRICE_TYPE_ID"))
    // Price of the chosen unit, rounded to kopecks
    val price = row.unit._coef * data.getDoubleExtra("BASE_PRICE", 0.0)
    // Rounds to two decimals. Example: coef 12 times base 10.0004 gives 120.0048; multiplied by
    // 100 that is 12000.48, which rounds to 12000, giving 120.0. Infinite and NaN products are
    // left as they are, since roundToInt throws on NaN.
    row.price = if (!price.isInfinite() && !price.isNaN()) (price * 100).roundToInt() / 100.0 else price
    row.applyDiscount(Discount.load(activity.dbParams, activity.db, data.getStringExtra("DISCOUNT_ID")))
    row.storage = Storage.load(activity.dbParams, activity.db, data.getStringExtra("STORAGE_ID"))
    row.requisites = data.getStringExtra("REQUISITES")
    row.series = data.getStringArrayExtra("SERIES")
    // The REMOVE flag is passed to the controller, which returns the new state. The cast assumes
    // that state is a SaleOrderState55Parcelable.
    val changed = (activity as SaleOrderActivity).controller55.onRowChanged(
        (activity as SaleOrderActivity).state55,
        row,
        false,
        data.getBooleanExtra("REMOVE", false)
    ) as SaleOrderState55Parcelable
    // Remember the storage of the edited row
    val storage = row.storage
    // Rebuilds the state from the controller's result field by field, putting the edited row's
    // storage in place of the returned one.
    val newState = SaleOrderState55Parcelable(
        changed.doc,
        changed.error,
        changed.dialogsVisible,
        changed.filter,
        changed.firstChangeGoodGroup,
        storage,
        changed.listViewMode,
        changed.sortOrder,
        changed.goodsChanged,
        changed.idGoodToHighlight,
        changed.isAnketaChanged,
        changed.positionEdit,
        changed.isModified,
        changed.idxCurrentTab
    )
    (activity as SaleOrderActivity).setState(newState)
  }
  
  /**
   * Only a successful result for request 9 is handled here; every other result goes only to the
   * base handler.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when {
      (requestCode == 9 && resultCode == Activity.RESULT_OK) -> {
        val doc = (activity as SaleOrderActivity).state55.doc
  
        // With no rows there is nothing to recalculate, so only a full goods refresh is flagged.
        if (doc.table.size == 0) {
          val state55 = (activity as SaleOrderActivity).state55
          state55.goodsChanged = SaleOrderState54.GoodsChangeTypeAll()
          (activity as SaleOrderActivity).setState(state55)
          return
        }
        if (doc.table.size > 0) {
          val context: Context = activity
          val value = TypedValue()
          // resolveAttribute reports whether the theme defines actionBarStyle. Exactly one of the
          // two builders is created, and the other stays null.
          val resolveAttribute = context.theme.resolveAttribute(R.attr.actionBarStyle, value, true)
          var dialog: Dialog? = null
          val materialBuilder: MaterialAlertDialogBuilder?
          val builder: AlertDialog.Builder?
          // Material dialog only when the theme supports it
          if (resolveAttribute) {
            materialBuilder = MaterialAlertDialogBuilder(context)
            builder = null
          } else {
            builder = AlertDialog.Builder(context)
            materialBuilder = null
          }
          if (materialBuilder != null) {
            materialBuilder.setMessage(R.string.msgRecalcPrices)
          } else if (builder != null) {
            builder.setMessage(R.string.msgRecalcPrices)
          }
          // Recalculate all rows
          val onYes = DialogInterface.OnClickListener { _, _ ->
            val state = (activity as SaleOrderActivity).controller55.recalcPrices(
                (activity as SaleOrderActivity).state55
            ) { _: GoodRow -> true }
            (activity as SaleOrderActivity).setState(state)
          }
          if (materialBuilder != null) {
            materialBuilder.setPositiveButton(R.string.yes, onYes)
          } else if (builder != null) {
            builder.setPositiveButton(R.string.yes, onYes)
          }
          // Recalculate only rows whose price cannot be changed by the user
          val onNo = DialogInterface.OnClickListener { _, _ ->
            val state = (activity as SaleOrderActivity).controller55.recalcPrices(
                (activity as SaleOrderActivity).state55
            ) { it: GoodRow ->
              val couldChangePrice = it.good.internalProps.priceEditable || it.good.internalProps.typePriceEditable
              val priceTypeEditable = (activity as SaleOrderActivity).state55.doc.client.priceTypeEditable
              // A row is recalculated when its good allows no price or price-type edits, or when
              // the client cannot edit price types. Example: priceEditable true but client
              // priceTypeEditable false gives true, so the row is recalculated.
              !couldChangePrice || !priceTypeEditable
            }
            (activity as SaleOrderActivity).setState(state)
          }
          if (materialBuilder != null) {
            materialBuilder.setNegativeButton(R.string.no, onNo)
          } else if (builder != null) {
            builder.setNegativeButton(R.string.no, onNo)
          }
          // The material dialog is created and shown explicitly. Otherwise the plain builder's
          // show() creates and shows its own dialog.
          if (materialBuilder != null) {
            dialog = materialBuilder.create()
            dialog.show()
          }
          if (dialog == null) {
            builder?.show()
          }
        }
      }
    }
  }
}
