/*
 * Supplies the pages of an order-item screen to a RecyclerView. Position 0 is an editor page built
 * in code, and position 1 is a list page inflated from a layout; it exists only when the model
 * uses series. The editor page stacks a scrollable TableLayout above one shared decimal keyboard.
 * The table holds count, unit, optional bonus/rest/client-rest/facing/plan/history rows, price,
 * optional discount, sum, requisites, an HTML description and photos. Each widget is tied to an
 * observable field of the model, with the activity as lifecycle owner, so unit, count, price or
 * discount changes reach dependent fields without any re-binding. getItemViewType returns the
 * position, so each view type maps to exactly one page.
 */
package ru.belrorex.documents.orderitem

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.huawei.hms.push.AgentSettings

import kotlin.jvm.internal.Ref

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.ui.NumberField4Lambda
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.GoodWithBarcodePhotoOwner
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.PhotosWidget
import ru.drarilix.print.international.KirgizNumberWords
import ru.belrorex.documents.BuyActivityLambda2
import ru.pelsatro.dbwidgets.ClientActivityExternalSyntheticLambda8
import ru.pelsatro.dbwidgets.DiscountWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.dbwidgets.UnitWidget

/**
 * The model and activity are shared by both pages. Every observe call below uses the activity as
 * lifecycle owner, so observers live as long as the activity, not as long as the page's views.
 */
class OrderItemActivity2TabAdapter(
    val model: OrderItemActivity2Model,
    val activity: OrderItemActivity2
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned only when the series page is created in onCreateViewHolder, so it stays null until
     * that page has been built.
     */
    var pageSeries: MainPageHolder? = null
    /**
     * Only tested for null, when the series page is created.
     */
    var removeRowListener: KirgizNumberWords? = null

    /**
     * Looks up the list inside the series page on each access, and returns null while pageSeries
     * is null.
     */
    val seriesView: RecyclerView?
        get() = pageSeries?.itemView?.findViewById(R.id.recycler_view)

    /**
     * The view type equals the position, so 0 builds the editor page and 1 the series page. Any
     * other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // Built from Globals.CurrentDatabase, whose !! throws if no database is current.
                // The rest observers and Good.load below reuse this context.
                val drariLixContext = DrariLixContext(
                    activity,
                    Globals.CurrentDatabase!!,
                    Globals.CurrentDatabase!!.Database
                )

                val root = LinearLayout(activity)

                // One keyboard instance is passed to every number-edit widget below. It is added
                // to root after the scroll view, so it stays below the table and does not scroll
                // with it.
                val keybMain = DecimalKeyboardWidget(activity)
                keybMain.id = R.id.keybMain
                // Built without attributes, the keyboard has no keys until a configuration change: build them now
                keybMain.onConfigurationChanged(keybMain.resources.configuration)
                keybMain.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                root.apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0f
                    )
                }

                // Height 0 with weight 1 gives the scroll view all vertical space left after the
                // keyboard takes its wrapped height.
                val scrollView = ScrollView(activity).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
                    )
                    val pad = Log.dpToPixels(activity, 4f)
                    setPadding(pad, pad, pad, pad)
                }


                // Columns 0 and 2 stretch to fill the width. Column 2 may also shrink when the row
                // is too wide.
                val listTable = TableLayout(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    setColumnStretchable(0, true)
                    setColumnStretchable(2, true)
                    setColumnShrinkable(2, true)
                }

                val labelCount = activity.getString(R.string.labelCount)
                val good = model.good
                // The good's fract value is passed to the count, bonus, client-rest and facing
                // editors, while the price editor gets true in that position instead.
                val fract = good.internalProps.fract
                val editCount = createNumberEditWidget(
                    activity,
                    model,
                    keybMain,
                    R.id.EditCount,
                    fract,
                    CountInputFunction(model, 4)
                )

                // Runs before isCountError gets its observer below, so that observer starts from
                // whatever state this call leaves.
                updateCountError(model)

                // The title is the label joined to the unit's string form with ", ". The unit
                // observer below rebuilds it when the unit changes.
                editCount.title = labelCount + ", " + model.unit.value

                // The count field reacts to unit, count, bonus and error-flag changes, each
                // through its own observer on the activity.
                with(model) {
                    unit.observe(activity, NumberField4Lambda(editCount, labelCount, model, 3))
                    count.observe(activity, BonusCountFunction(editCount, model, 1))
                    bonus.observe(activity, CountInputFunction(model, 0))
                    isCountError.observe(activity, NumberFieldErrorListener(editCount, 26, activity))
                }

                // Editing of the unit is blocked when the model is not editable. The before-select
                // and selected callbacks pass selections back through the model.
                val editUnit: UnitWidget = UnitWidget(activity).apply {
                    title = activity.getString(R.string.unit)
                    isEnabled = model.isEditable

                    setOnBeforeSelectListener(
                        ClientActivityExternalSyntheticLambda8(this@OrderItemActivity2TabAdapter.model,
                        10, activity))

                    setOnSelectedListener(
                        ClientActivityExternalSyntheticLambda8(this@OrderItemActivity2TabAdapter.model,
                        11, this))

                }
                // Keeps the unit widget in step when model.unit changes from elsewhere, for
                // example from another widget.
                model.unit.observe(activity, WidgetObserver(1, editUnit))

                // Width 0 with weight 1 makes the cell's width come from the row's weight share
                // rather than from the widget's own measured width.
                val params = TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.weight = 1f
                editUnit.layoutParams = params

                // Each row in this table is followed by a spacer row. Optional rows add their
                // spacer only when they are added themselves.
                val rowCount = createTableRow(activity, editCount, editUnit)
                listTable.addView(rowCount)

                val div = createSpacerRow(activity)
                listTable.addView(div)


                // The bonus row's second cell is an empty TextView, which keeps the two-cell row
                // shape used by createTableRow.
                if (model.isUseBonus) {
                    val rowBonus = createTableRow(
                        activity, createNumberEditWidget(
                            activity,
                            model,
                            keybMain,
                            R.id.EditBonus,
                            good.internalProps.fract,
                            CountInputFunction(model, 1)
                        ).apply {
                            val labelBonus = model.labelBonus
                            title = labelBonus + ", " + model.unit.value
                            model.unit.observe(activity, BonusTitleFunction(this, labelBonus, 0))
                            model.bonus.observe(activity, BonusCountFunction(this, model, 0))
                        },
                        TextView(activity)
                    )

                    listTable.addView(rowBonus)

                    val div1 = createSpacerRow(activity)
                    listTable.addView(div1)
                }

                // A read-only presence field is recomputed whenever storage, count, bonus or unit
                // changes. The second cell is a StorageWidget when storage is used, or an empty
                // weighted TextView otherwise.
                if (model.isUseRest) {
                    val rowRest = createTableRow(activity, createFilledTextView(activity).apply {
                        val edit = findViewById<TextInputEditText>(R.id.text_edit)

                        hint = activity.getString(R.string.labelPresence) + ", " + model.unit.value

                        // Every filled text view starts with the shared text_edit id. Renaming
                        // this one gives the rest field an id of its own within the page.
                        edit.id = R.id.textRest2
                        edit.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                        edit.maxLines = 2
                        edit.ellipsize = TextUtils.TruncateAt.END

                        model.unit.observe(activity, RestUnitObserver(drariLixContext,
                            edit, model, this, activity, 8))
                        model.storage.observe(activity, RestFunction(drariLixContext,
                            edit, model, 0))
                        model.count.observe(activity, RestFunction(drariLixContext,
                            edit, model, 1))
                        model.bonus.observe(activity, RestFunction(drariLixContext,
                            edit, model, 2))
                    }, if (model.isUseStorage) {
                        val editStorage = StorageWidget(activity).apply {
                            title = activity.getString(R.string.storage)

                            // The storage can be changed only when both the model and its storage
                            // are editable.
                            isEnabled = model.isEditable && model.isStorageEditable
                            showAutoStorage = true

                            this.good = good

                            // A firm is given to the storage widget only when the database's
                            // setting uses firms in rests. Otherwise firm is null.
                            firm = (if (AgentSettings.isUseFirmInRests(model.contextDrarilix.db)) {
                                model.firm
                            } else {
                                null
                            })

                            model.unit.observe(activity, WidgetObserver(3, this))

                            // The widget gets the current document id and is then loaded with the
                            // storage already held by the model.
                            idCurDoc = model.idDoc
                            set(model.storage.value)

                            setOnSelectedListener(ClientActivityExternalSyntheticLambda8(model, 12, this))
                        }

                        editStorage
                    } else {
                        TextView(activity).apply {
                            val params = TableRow.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                            params.weight = 1f
                            layoutParams = params
                        }
                    }).also {
                        // The .also applies to the row returned by createTableRow, so the whole
                        // row is added to the table here.
                        listTable.addView(it)
                    }

                    val div2 = createSpacerRow(activity)
                    listTable.addView(div2)
                }

                // The client-rest editor's title follows unit changes through BonusTitleFunction,
                // and its value follows model.clientRest.
                if (model.isUseClientRest) {
                    val rowClientRest = createTableRow(
                        activity,
                        createNumberEditWidget(activity, model, keybMain, R.id.EditClientRest,
                            good.internalProps.fract, CountInputFunction(model, 3)).apply {
                            val labCReast = model.labelClientRest
                            title = labCReast + ", " + model.unit.value
                            activity.let {
                                model.unit.observe(it, BonusTitleFunction(this, labCReast, 2))
                                model.clientRest.observe(it, WidgetObserver(2, this))
                            }
                        },
                        TextView(activity)
                    )

                    listTable.addView(rowClientRest)

                    val divClientrest = createSpacerRow(activity)
                    listTable.addView(divClientrest)
                }


                // The facing row repeats the client-rest pattern with its own label, input handler
                // and model.clientFacing.
                if (model.isUseFacing) {
                    val rowClientFacing = createTableRow(
                        activity, createNumberEditWidget(
                            activity, model, keybMain, R.id.EditClientFacing, good.internalProps.fract,
                            CountInputFunction(model, 2)
                        ).apply {
                            val labFacing = model.labelClientFacing
                            title = labFacing + ", " + model.unit.value
                            activity.let {
                                model.unit.observe(it, BonusTitleFunction(this, labFacing, 1))
                                model.clientFacing.observe(it, WidgetObserver(2, this))
                            }
                        },
                        TextView(activity)
                    )

                    listTable.addView(rowClientFacing)

                    val divClientFacing = createSpacerRow(activity)
                    listTable.addView(divClientFacing)
                }

                // The plan field starts from model.getPlan() and is refreshed on unit and
                // clientRest changes. The row is always added, but it is hidden when planExpr is
                // blank, and its spacer is added only when it is shown.
                if (model.isUseHistoryPlan) {
                    val rowPlan = createTableRow(activity,
                        createFilledTextView(activity).apply {
                            val edit = findViewById<TextInputEditText>(R.id.text_edit)

                            hint = activity.getString(R.string.labelPlan) + ", " + model.unit.value
                            edit.id = R.id.textPlan
                            edit.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                            edit.setText(model.getPlan())
                            model.unit.observe(activity, PlanObserver(edit, model, this, activity, 13))
                            model.clientRest.observe(activity, PlanSumFunction(edit, model, 0))
                        }, TextView(activity)).also{
                        listTable.addView(it)
                        model.planExpr.let { plan ->
                            if (plan.isBlank()) it.visibility = View.GONE
                            else {
                                val down = createSpacerRow(activity)
                                listTable.addView(down)
                            }

                        }

                    }
                }

                // The history row uses the same isUseHistoryPlan flag. Its HTML is shown in at
                // most two lines, and it is hidden without a spacer when the history text is
                // blank.
                if (model.isUseHistoryPlan) {
                    val history = model.history
                    val rowHistory = createTableRow(activity,
                        TextView(activity).apply {
                            id = R.id.textHistory
                            minHeight = Log.dpToPixels(activity, 48f)
                            text = Html.fromHtml(history)
                            maxLines = 2
                            gravity = Gravity.CENTER_VERTICAL
                        }, null).also {
                        listTable.addView(it)
                        history.let { his ->
                            if (his.isBlank()) it.visibility = View.GONE
                            else {
                                val down = createSpacerRow(activity)
                                listTable.addView(down)
                            }

                        }
                    }
                }


                // The divider separates the quantity rows above from the price, discount and sum
                // rows below.
                val divInt = createDividerRow(activity)
                listTable.addView(divInt)


                val labelPrice = activity.getString(R.string.labelPrice)
                // These two flag holders are shared by the price field's input handler, the
                // priceBase observer and the unit observer. They are passed in different orders,
                // so swapping the arguments changes which flag each callback reads.
                val booleanRef = Ref.BooleanRef()
                val booleanRef2 = Ref.BooleanRef()
                val rowPrice = createTableRow(activity, createNumberEditWidget(activity,
                    model, keybMain, R.id.editPrice, true,
                    NumberField4Lambda(model, booleanRef, booleanRef2, 5)).apply {
                    // For example, a "Price" label and a currency symbol of "$" give the title
                    // "Price, $".
                    title = "$labelPrice, ${model.contextDrarilix.currency.symbol}"
                    // The price can be edited only when the model and its price are both editable.
                    isEnabled = model.isEditable && model.isPriceEditable
                    model.priceBase.observe(activity, PriceSyncObserver(booleanRef2, booleanRef, this, model))
                    model.unit.observe(activity, SumObserver(booleanRef, this,
                        model, 4))
                }, PriceTypeWidget(activity).apply {
                    // The price type can be selected only when the model and its price type are
                    // editable. The widget starts from the model's current price type and follows
                    // unit changes.
                    title = activity.getString(R.string.priceType)
                    isEnabled = model.isEditable && model.isTypePriceEditable

                    set(model.priceType.value)
                    this.good = good

                    model.unit.observe(activity,
                        WidgetObserver(0, this))

                    setOnSelectedListener(
                        ClientActivityExternalSyntheticLambda8(model, 14,
                            this))

                    val params = TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.weight = 1f
                    layoutParams = params
                })

                listTable.addView(rowPrice)

                val divPrice = createSpacerRow(activity)
                listTable.addView(divPrice)

                // The discount is read once here to seed the DiscountWidget with its current
                // value.
                val discount = model.discount
                // The left cell is a read-only amount recomputed on count, priceBase, unit and
                // discount changes. The right cell is the discount selector.
                if (model.isUseDiscount) {
                    val rowDiscount = createTableRow(activity, createFilledTextView(activity).apply {
                        val text = findViewById<TextInputEditText>(R.id.text_edit)
                        hint = activity.getString(R.string.discount) + ", ${model.contextDrarilix.currency.symbol}"
                        text.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

                        activity.let {
                            model.count.observe(it, PlanSumFunction(text, model, 1))
                            model.priceBase.observe(it, PlanSumFunction(text, model, 2))
                            model.unit.observe(it, PlanSumFunction(text, model, 3))
                            model.discount.observe(it, PlanSumFunction(text, model, 4))

                        }
                    }, DiscountWidget(activity).apply {
                        title = activity.getString(R.string.discount)
                        set(discount.value)
                        isEnabled = model.isDiscountEditable && model.isEditable
                        // Focus follows the enabled state, so a disabled discount widget cannot
                        // take focus either.
                        isFocusable = isEnabled
                        this.good = good

                        activity.let {
                            // The discount widget refreshes when either the unit or the price type
                            // changes.
                            model.unit.observe(it, DiscountWidgetObserver(this, 0))
                            model.priceType.observe(it, DiscountWidgetObserver(this, 1))
                            setOnSelectedListener(ClientActivityExternalSyntheticLambda8(
                                model,
                                13,
                                this),
                            )
                        }

                        val params = TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.weight = 1f
                        layoutParams = params
                    })

                    listTable.addView(rowDiscount)

                    val divDiscount = createSpacerRow(activity)
                    listTable.addView(divDiscount)
                }

                // The sum row is always present. Four SumObserver instances recompute it on count,
                // price, unit and discount changes.
                val util: View = createFilledTextView(activity).apply {
                    val edit = findViewById<TextInputEditText>(R.id.text_edit).apply {
                        id = R.id.sum
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                    }

                    hint = "${activity.getString(R.string.labelSum)}, ${model.contextDrarilix.currency.symbol}"
                    // Inside run, this is the activity, which serves both as lifecycle owner and
                    // as the observers' second argument.
                    activity.run {
                        model.count.observe(this, SumObserver(edit, this, model, 0))
                        model.priceBase.observe(this, SumObserver(edit, this, model, 2))
                        model.unit.observe(this, SumObserver(edit, this, model, 3))
                        model.discount.observe(this, SumObserver(edit, this, model, 1))
                    }
                }
                val rowSum = createTableRow(activity, util, TextView(activity))

                listTable.addView(rowSum)

                val divSum = createSpacerRow(activity)
                listTable.addView(divSum)

                // A divider and a spacer separate the money rows from the requisites block.
                val divMain = createDividerRow(activity)
                listTable.addView(divMain)

                val spaceMain = createSpacerRow(activity)
                listTable.addView(spaceMain)

                // This widget is a direct child of the table, not a cell in a row, so it takes
                // TableLayout.LayoutParams at full width.
                val viewReq = RequisitesWidget(activity).apply {
                    layoutParams = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    disableKeyboardOnNumbers = false
                    tableID = model.idTable
                    isEnabled = model.isEditable
                    id = R.id.viewReq

                    // The requisites are bound to the good and the current unit. linkedObject is
                    // null when no unit is selected.
                    linkedObject = model.unit.value?.let {
                        RequisiteBindObject(good,
                            it
                        )
                    }

                    // With no stored requisites, the widget fills in defaults and writes them
                    // back, so the model holds them even if the user never edits. Otherwise the
                    // saved value is loaded.
                    if (model.requisites.value.isNullOrBlank()) {
                        this.updateForDefaultValues()
                        model.requisites.value = this.get()
                    } else this.set(model.requisites.value)


                    setOnSelectedListener(ClientActivityExternalSyntheticLambda8(model, 15, this))
                }

                listTable.addView(viewReq)

                val down = createSpacerRow(activity)
                listTable.addView(down)

                // The long description is shown as HTML, and LinkMovementMethod makes its links
                // clickable.
                val textViewHtml = TextView(activity).apply {
                    id = R.id.textLongDescr
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    movementMethod = LinkMovementMethod.getInstance()

                    val longDesc = good.internalProps.longDescr
                    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml(longDesc.replace("\u000F", "<br>"), Html.FROM_HTML_MODE_LEGACY)
                    else
                        Html.fromHtml(longDesc.replace("\u000F", "<br>"))
                }

                listTable.addView(textViewHtml)

                val viewSpace = createSpacerRow(activity)
                listTable.addView(viewSpace)

                val photosWidget = PhotosWidget(activity)

                // Loads the photo owner for this good and the model's client. The same object
                // feeds both the unit observer and the initial photos.
                val barCodePhotoOwner = Good.load(
                    drariLixContext,
                    good.Id,
                    model.client.Id
                )

                model.unit.observe(
                    activity, NumberField4Lambda(
                        barCodePhotoOwner, model, photosWidget, 4
                    )
                )

                // The photos widget starts with the current unit, or with an empty unit array when
                // no unit is set.
                val unitValue = model.unit.value
                photosWidget.set(
                    GoodWithBarcodePhotoOwner(
                        barCodePhotoOwner,
                        if (unitValue == null) {
                            emptyArray<GoodUnit>()
                        } else {
                            arrayOf(unitValue)
                        }
                    )
                )
                photosWidget.setOnSelectedListener(
                    BuyActivityLambda2
                        (2, photosWidget
                    ),
                )

                listTable.addView(photosWidget)

                // Assembly order matters for layout: the table goes into the scroll view, then
                // root receives the scroll view first and the keyboard second.
                val child = listTable
                scrollView.addView(child)
                root.addView(scrollView)
                root.addView(keybMain)
                // A zero-delay post queues the runnable on the count field's message queue, so it
                // runs after this creation code has returned, not during it.
                val viewCount = root.findViewById<View>(R.id.EditCount)
                viewCount.postDelayed(
                    GoodsTableRunnable(
                        viewCount,
                        3
                    ), 0L
                )
                MainPageHolder(root)
            }

            // The series page is inflated against parent without attaching it, so it gets layout
            // params from the RecyclerView that will host it.
            1 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.order_tab_series, parent, false)
                val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(activity)
                    // The row adapter is refreshed through an observer on model.labels, not
                    // through onBindViewHolder.
                    SeriesRowAdapter(model).let {
                        adapter = it
                        model.labels.observe(activity, WidgetObserver(4, it))
                    }
                }

                MainPageHolder(view).also {
                    // The holder is stored so that seriesView can later reach the inner list.
                    pageSeries = it
                    if (removeRowListener != null) {
                        if (
                            pageSeries
                                ?.itemView
                                ?.findViewById<RecyclerView>(R.id.recycler_view)
                                ?.adapter is SeriesRowAdapter
                        ) {
                        }
                    }
                }

            }

            else -> throw Exception("Invalid view type")
        }
    }

    /**
     * Both pages are fully wired to the model when they are created, so binding has nothing to
     * update.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // nothing to do here
    }

    /**
     * The series page exists only when the model uses series.
     */
    override fun getItemCount() = if (model.isUseSeries) 2 else 1

    /**
     * Returning the position makes each page its own view type, so onCreateViewHolder decides
     * which page to build.
     */
    override fun getItemViewType(position: Int) = position
}
