/*
 * Edits one order row for a good. It loads the good, unit and price type from ids in the launch
 * intent and fills the count, bonus, client rest, client facing and price fields. When the screen
 * closes it returns the edited values as the result intent. onCreate builds the listeners around
 * one shared DrariLixContext before initWidgets attaches them, then draws the first rest color and
 * plan, and shows stored messages for the good as dialogs. The listener classes call back into
 * updateEditPrice, updateRestColor and updateInfo, which read basePrice, unit, rest and the field
 * texts as shared state. finish checks required requisites, client rest and minimum count, and
 * only then sets RESULT_OK with getOutputIntent.
 */
package ru.pelsatro.documents


import ru.drarilix.multiversion.dbobjects.PriceType
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewbinding.ViewBindings
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.push.AgentSettings
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import kotlin.math.roundToInt
import kotlin.text.Regex
import okhttp3.RequestBody
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.FilledTextWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.GoodWithBarcodePhotoOwner
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.PriceTypeWidget
import ru.pelsatro.dbwidgets.UnitWidget
import ru.belrorex.documents.orderitem.NoVKeybListener

// Parses a number in the current locale; null when the text is not a number.
internal fun parseNumber(text: String, maxFractionDigits: Int, minFractionDigits: Int): Double? =
    runCatching {
        // The format comes from the default locale, so the decimal separator follows the device.
        // parse reads the leading number, so "12x" gives 12. Empty or non-numeric text makes parse
        // throw, and runCatching turns that into null.
        val format = NumberFormat.getInstance() as DecimalFormat
        format.maximumFractionDigits = maxFractionDigits
        format.minimumFractionDigits = minFractionDigits
        format.parse(text)
    }.getOrNull()?.toDouble()

@SuppressLint("SetTextI18n")
open class OrderItemActivity: DrariLixMaterialActivity() {

    // Loaded from the GoodId extra at the start of initWidgets; the listeners read it, so it must
    // be set before any of them runs.
    lateinit var good: Good
    // Current unit. The unit select listener replaces it, and getOutputIntent returns its Id.
    lateinit var unit: GoodUnit
    lateinit var bindingLayout: OrderItemBinding54
    val dbParams = Globals.CurrentDatabase!!
    val db: SQLiteDatabase = dbParams.Database!!
    // Both colors are resolved in onCreate before updateRestColor first runs; the count field gets
    // colorBad when below the minimum.
    var colorDefault = 0
    var colorBad = 0
    // Set from the Rest extra. It is compared with (count + bonus) × unit coefficient, so it is in
    // the units that coefficient converts into.
    var rest: Double = 0.0
    val regexSpecialSymbols = Regex("[\\t\\n\\u001E\\u001F]")
    // Price per unit of coefficient 1. The price field shows basePrice × coefficient, and the
    // price watcher divides back.
    var basePrice: Double = 0.toDouble()
    // Expression from the Plan extra; when null, updateInfo leaves the plan text blank.
    var planExpr: String? = ""
    // The row's requisites; the requisites widget binds to this field by its name.
    @JvmField var requisites: String? = null
    // Closed in finish() on the paths that close the screen, or in onDestroy when the screen is
    // destroyed without finishing.
    val calculatorPlan by lazy { ExpressionEvaluator(contextBase) }
    // When false, the input widgets are disabled, the remove menu is not shown and finish skips
    // all checks.
    var editable: Boolean = false
    var useRest: Boolean = true
    // Set by the remove menu item; getOutputIntent then adds Remove = true.
    var isRemovePressed: Boolean = false

    // Installed as the key listener of the price field and all four quantity fields.
    val noVKeybListener = NoVKeybListener(this, 2)
    // Consumes touches on the fields so they only take focus and show the cursor.
    val onKeybDisabledCtrlTouch = OrderItemTouchListener(0)
    // Class 0 tells keybMain which EditText has focus, or null when focus is lost.
    val onEditFocusChanged = OrderItemEditFocusListener(0, this)

    open fun initBinding()
    {
        // Inflated with no parent; onCreate makes the root the content view.
        val view = layoutInflater.inflate(R.layout.order_item_54, null, false)
        // id of the view being looked up, reported when it is missing
        var id = R.id.EditBonus
        // The do-while(false) only gives break a target. Each lookup first stores its id, so the
        // exception after the loop names the view that was missing.
        do {
            val editBonus = ViewBindings.findChildViewById<OutlinedTextWidget>(view, id) ?: break
            id = R.id.EditClientFacing
            val editClientFacing = ViewBindings.findChildViewById<OutlinedTextWidget>(view, id) ?: break
            id = R.id.EditClientRest
            val editClientRest = ViewBindings.findChildViewById<OutlinedTextWidget>(view, id) ?: break
            id = R.id.EditCount
            val editCount = ViewBindings.findChildViewById<OutlinedTextWidget>(view, id) ?: break
            id = R.id.TextGoodName
            val textGoodName = ViewBindings.findChildViewById<TextView>(view, id) ?: break
            id = R.id.WidgetUnit
            val widgetUnit = ViewBindings.findChildViewById<UnitWidget>(view, id) ?: break
            id = R.id.editPrice
            val editPrice = ViewBindings.findChildViewById<OutlinedTextWidget>(view, id) ?: break
            id = R.id.keybMain
            val keybMain = ViewBindings.findChildViewById<DecimalKeyboardWidget>(view, id) ?: break
            id = R.id.rowClientRestFacing
            val rowClientRestFacing = ViewBindings.findChildViewById<TableRow>(view, id) ?: break
            id = R.id.rowHistoryPlan
            val rowHistoryPlan = ViewBindings.findChildViewById<TableRow>(view, id) ?: break
            id = R.id.rowRest
            // rowRest and viewMain are only checked for presence; they are not kept in the
            // binding.
            ViewBindings.findChildViewById<TableRow>(view, id) ?: break
            id = R.id.textHistory
            val textHistory = ViewBindings.findChildViewById<TextView>(view, id) ?: break
            id = R.id.textLongDescr
            val textLongDescr = ViewBindings.findChildViewById<TextView>(view, id) ?: break
            id = R.id.textPlan
            val textPlan = ViewBindings.findChildViewById<FilledTextWidget>(view, id) ?: break
            id = R.id.textRest2
            val textRest2 = ViewBindings.findChildViewById<FilledTextWidget>(view, id) ?: break
            id = R.id.viewMain
            ViewBindings.findChildViewById<TableLayout>(view, id) ?: break
            id = R.id.viewReq
            val widgetReq = ViewBindings.findChildViewById<RequisitesWidget>(view, id) ?: break
            id = R.id.widgetPhotos
            val widgetPhotos = ViewBindings.findChildViewById<CarouselPhotosWidget>(view, id) ?: break
            id = R.id.widgetPriceType
            val widgetPriceType = ViewBindings.findChildViewById<PriceTypeWidget>(view, id) ?: break

            val binding = OrderItemBinding54()
            // The layout root must be a LinearLayout, or this cast throws ClassCastException.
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
            bindingLayout = binding
            return
        } while (false)
        // Reached only through a break, that is, when a required view was not found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    open fun initWidgets(contextDrariLix: DrariLixContext)
    {
        val intent = intent
        // GoodId and UnitId are required; the !! throws if either extra is missing.
        good = Good.load(dbParams, db, intent.getStringExtra("GoodId")!!)
        Log.logUserAction(getString(R.string.msgEditingGood) + " " + good.Descr)
        val stringExtra1 = intent.getStringExtra("UnitId")!!
        unit = GoodUnit.load(dbParams, db, good.Id, stringExtra1)

        val count = intent.getDoubleExtra("Count", 0.0)
        // Optional extras use hasExtra, so an absent value stays null instead of 0.0 and its field
        // stays empty.
        val bonus: Double? = if (intent.hasExtra("Bonus"))
            intent.getDoubleExtra("Bonus", 0.0)
        else
            null
        val clientRest: Double? = if (intent.hasExtra("ClientRest"))
            intent.getDoubleExtra("ClientRest", 0.0)
        else
            null

        if (!intent.getBooleanExtra("UseClientRestFacing", true))
        {
            bindingLayout.rowClientRestFacing!!.visibility = View.GONE
        }

        val useHistoryPlan = intent.getBooleanExtra("UseHistoryPlan", true)
        if (!useHistoryPlan) {
            bindingLayout.rowHistoryPlan!!.visibility = View.GONE
            bindingLayout.textPlan!!.visibility = View.GONE
        }

        val useRest = intent.getBooleanExtra("UseRest", true)
        // useRest can only be turned off here; it starts out true.
        if (!useRest) this.useRest = false

        val useBonus = intent.getBooleanExtra("UseBonus", true)
        if (!useBonus) bindingLayout.editBonus.visibility = View.GONE

        val clientFacing: Double? = if (intent.hasExtra("ClientFacing"))
            intent.getDoubleExtra("ClientFacing", 0.0)
        else
            null

        requisites = if (intent.hasExtra("Requisites"))
            intent.getStringExtra("Requisites")
        else
            null

        // basePrice must be set before updateEditPrice below, which shows basePrice × coefficient.
        basePrice = intent.getDoubleExtra("BasePrice", 0.0)
        planExpr = intent.getStringExtra("Plan")

        editable = intent.getBooleanExtra("Editable", true)

        val priceEditable = intent.getBooleanExtra("PriceEditable", true)
        val typePriceEditable = intent.getBooleanExtra("TypePriceEditable", true)

        // The unit widget has to hold a unit before updateEditPrice, which reads
        // widgetUnit.get()!!.
        bindingLayout.widgetUnit.set(unit)
        bindingLayout.widgetUnit.setOnSelectedListener(onUnitChanged)
        bindingLayout.widgetUnit.isEnabled = editable

        bindingLayout.textGoodName!!.text = good.internalProps.fullName
        val stringExtra3 = intent.getStringExtra("History") ?: ""
        bindingLayout.textHistory!!.text = Html.fromHtml(stringExtra3)

        bindingLayout.editPrice.isEnabled = priceEditable
        bindingLayout.editPrice.isFocusable = priceEditable
        // This runs before the price watcher is attached, so filling the initial text does not
        // recompute basePrice.
        updateEditPrice(contextDrariLix)
        bindingLayout.editPrice.setOnFocusChangeListener(onPriceFocusChanged)
        bindingLayout.editPrice.bindingLayout.textEdit.addTextChangedListener(onPriceChanged)
        bindingLayout.editPrice.bindingLayout.textEdit.setOnTouchListener(onKeybDisabledCtrlTouch)
        bindingLayout.editPrice.keyListener = noVKeybListener

        // PriceTypeId is required as well; the !! throws when it is absent.
        val stringExtra5 = intent.getStringExtra("PriceTypeId")!!
        bindingLayout.widgetPriceType.set(PriceType.load(dbParams, db, stringExtra5))
        bindingLayout.widgetPriceType.isEnabled = typePriceEditable
        bindingLayout.widgetPriceType.isFocusable = typePriceEditable
        bindingLayout.widgetPriceType.setOnSelectedListener(onPriceTypeChanged)

        val showZeroCount = intent.getBooleanExtra("ShowZeroCount", false)
        // A zero count stays blank unless ShowZeroCount is set. For example, Count 0 with no flag
        // leaves the field empty so the user types into it directly.
        if (showZeroCount || count != 0.0)
            // The text is set before the count watcher is attached below, so no recalculation
            // fires here; onCreate calls updateRestColor afterwards.
            bindingLayout.editCount.text = Log.formatDoubleTrimZeros(count)

        // Goods that allow fractions get decimal input; the others accept whole numbers only.
        if (good.internalProps.fract)
            bindingLayout.editCount.inputType =
                android.text.InputType.TYPE_CLASS_NUMBER + android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        else
            bindingLayout.editCount.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        bindingLayout.editCount.isEnabled = editable
        bindingLayout.editCount.isFocusable = editable
        // Count and bonus share one watcher, so editing either one recolors the rest and calls
        // onSomeCountChanged.
        bindingLayout.editCount.bindingLayout.textEdit.addTextChangedListener(onCountTextChanged)
        bindingLayout.editCount.bindingLayout.textEdit.setOnTouchListener(onKeybDisabledCtrlTouch)
        bindingLayout.editCount.keyListener = noVKeybListener
        bindingLayout.editCount.setOnFocusChangeListener(onEditFocusChanged)
        if (editable)
            bindingLayout.editCount.requestFocus()

        // A zero bonus is left blank, while client rest and facing below are shown whenever the
        // extra exists, even when it is 0.
        if (bonus != null && bonus != 0.0)
            bindingLayout.editBonus.text = Log.formatDoubleTrimZeros(bonus)

        if (good.internalProps.fract)
            bindingLayout.editBonus.inputType =
                android.text.InputType.TYPE_CLASS_NUMBER + android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        else
            bindingLayout.editBonus.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        bindingLayout.editBonus.isEnabled = editable
        bindingLayout.editBonus.isFocusable = editable
        bindingLayout.editBonus.bindingLayout.textEdit.addTextChangedListener(onCountTextChanged)
        bindingLayout.editBonus.bindingLayout.textEdit.setOnTouchListener(onKeybDisabledCtrlTouch)
        bindingLayout.editBonus.keyListener = noVKeybListener
        bindingLayout.editBonus.setOnFocusChangeListener(onEditFocusChanged)

        if (clientRest != null)
            bindingLayout.editClientRest.text = Log.formatDoubleTrimZeros(clientRest)

        if (good.internalProps.fract)
            bindingLayout.editClientRest.inputType =
                android.text.InputType.TYPE_CLASS_NUMBER + android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        else
            bindingLayout.editClientRest.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        bindingLayout.editClientRest.isEnabled = editable
        bindingLayout.editClientRest.isFocusable = editable
        // The client rest watcher reruns the plan, because the plan expression can use the rest.
        bindingLayout.editClientRest.bindingLayout.textEdit.addTextChangedListener(onClientRestChanged)
        bindingLayout.editClientRest.bindingLayout.textEdit.setOnTouchListener(onKeybDisabledCtrlTouch)
        bindingLayout.editClientRest.keyListener = noVKeybListener
        bindingLayout.editClientRest.setOnFocusChangeListener(onEditFocusChanged)

        if (clientFacing != null)
            bindingLayout.editClientFacing.text = Log.formatDoubleTrimZeros(clientFacing)

        if (good.internalProps.fract)
            bindingLayout.editClientFacing.inputType =
                android.text.InputType.TYPE_CLASS_NUMBER + android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        else
            bindingLayout.editClientFacing.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        bindingLayout.editClientFacing.isEnabled = editable
        bindingLayout.editClientFacing.isFocusable = editable
        // Facing gets no text watcher, so editing it refreshes neither the rest color nor the
        // plan.
        bindingLayout.editClientFacing.bindingLayout.textEdit.setOnTouchListener(onKeybDisabledCtrlTouch)
        bindingLayout.editClientFacing.keyListener = noVKeybListener
        bindingLayout.editClientFacing.setOnFocusChangeListener(onEditFocusChanged)

        bindingLayout.textLongDescr!!.movementMethod = LinkMovementMethod.getInstance()
        bindingLayout.textLongDescr!!.text =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                // Each 0xF character in the long description becomes '\n' before the HTML is
                // parsed.
                Html.fromHtml(good.internalProps.longDescr.replace(0xF.toChar(), '\n'), Html.FROM_HTML_MODE_LEGACY)
            else
                @Suppress("DEPRECATION")
                Html.fromHtml(good.internalProps.longDescr.replace(0xF.toChar(), '\n'))

        with(bindingLayout.widgetReq)
        {
            tableID = intent.getIntExtra("TableId", -1)
            isEnabled = editable
            try {
                // getField finds only public fields, and @JvmField makes requisites one. If
                // binding fails, the error is logged and the screen continues without it.
                Bind(this@OrderItemActivity, this@OrderItemActivity.javaClass.getField("requisites"))
                linkedObject = this@OrderItemActivity
            } catch (e: Exception) { Log.logError(e) }
        }

        val clientId = intent.getStringExtra("ClientId")
        // A null ClientId skips this check. An empty one shows an error, and closing the dialog
        // calls finish.
        if (clientId != null && clientId == "")
        {
            with(androidx.appcompat.app.AlertDialog.Builder(this))
            {
                setTitle(R.string.error)
                setMessage(R.string.msgClientEmpty)
                setNegativeButton(R.string.ok, null)
                show().setOnDismissListener { finish() }
            }
        }

        // The good is loaded again with the client id for the photo carousel, limited to the
        // current unit.
        val owner = GoodWithBarcodePhotoOwner(
                Good.load(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database, good.Id, clientId),
                arrayOf(unit))
        with (bindingLayout.widgetPhotos!!)
        {
            set(owner)
            setOnSelectedListener { }
        }

        // Custom field titles come from settings with an empty default; a title is replaced only
        // when its setting is non-empty.
        val nameBonus = AgentSettings.getRight(db, "НаименованиеПоляБонус", "")!!
        val nameRest = AgentSettings.getRight(db, "НаименованиеПоляОстаток", "")!!
        val nameFacing = AgentSettings.getRight(db, "НаименованиеПоляФэйсинг", "")!!

        if (nameBonus.isNotEmpty())
            bindingLayout.editBonus.title = nameBonus
        if (nameRest.isNotEmpty())
            bindingLayout.editClientRest.title = nameRest
        if (nameFacing.isNotEmpty())
            bindingLayout.editClientFacing.title = nameFacing

        // rest is set last, so onCreate's updateRestColor after initWidgets draws it with the
        // final value.
        rest = intent.getDoubleExtra("Rest", 0.0)

        // Hardware keys pressed in the four quantity fields go to OrderItemKeyListener.
        bindingLayout.editCount.setOnKeyListener(keyListener)
        bindingLayout.editBonus.setOnKeyListener(keyListener)
        bindingLayout.editClientRest.setOnKeyListener(keyListener)
        bindingLayout.editClientFacing.setOnKeyListener(keyListener)
    }

    fun updateEditPrice(contextDrariLix: DrariLixContext)
    {
        val basePrice = this.basePrice
        // For example, basePrice 10 with a unit coefficient of 6 shows 60. The saved copy above
        // exists because the next line fires the watcher.
        val priceEntered = basePrice * bindingLayout.widgetUnit.get()!!._coef
        bindingLayout.editPrice.text = Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, priceEntered, true, false)
        // setting the text fires the price watcher, which recalculates basePrice
        this.basePrice = basePrice
    }

    // Hook for subclasses, called when the price is edited by hand
    open fun onBasePriceChanged(contextDrariLix: DrariLixContext) { }

    // Hook for subclasses, called when the count or bonus is edited
    open fun onSomeCountChanged(contextDrariLix: DrariLixContext) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // One context is shared by every listener created below.
        val context = DrariLixContext(contextLocale, dbParams, db)
        // The listeners are created before initWidgets, which attaches them; reading a lateinit
        // listener earlier would throw.
        onPriceFocusChanged = OrderItemFocusListener(this, context, 0)
        onPriceTypeChanged = OrderItemSelectListener(this, context, 0)
        onUnitChanged = OrderItemSelectListener(this, context, 1)
        onPriceChanged = OrderItemTextWatcher(this, 0, context)
        onCountTextChanged = OrderItemTextWatcher(this, 1, context)
        onClientRestChanged = OrderItemTextWatcher(this, 2, context)

        initBinding()
        setContentView(bindingLayout.root)

        // Colors must be resolved before updateRestColor at the end of onCreate reads them.
        val value = TypedValue()
        theme.resolveAttribute(android.R.attr.colorForeground, value, true)
        colorDefault = value.data
        colorBad = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                ResourcesCompat.getColor(this.resources, R.color.unired, null)
            else
                @Suppress("DEPRECATION")
                this.resources.getColor(R.color.unired)

        // initWidgets sets rest, useRest and planExpr, so the first rest color and plan are drawn
        // only after it.
        initWidgets(context)
        updateRestColor()
        updateInfo(context)

        // Messages stored for this good, table 4. Each row opens its own dialog, so several rows
        // stack on top of one another.
        val sqlMessages = "SELECT Author, Body FROM Messages WHERE TableID=4 AND ObjectID=?"
        val cursorMessages = Globals.CurrentDatabase!!.Database!!.rawQuery(sqlMessages, arrayOf(good.Id))
        while (cursorMessages.moveToNext())
        {
            var alertBuilder: MaterialAlertDialogBuilder? = null
            var builder: AlertDialog.Builder? = null
            val ta = TypedValue()
            // A Material dialog is used when the theme resolves actionBarStyle; otherwise the
            // platform builder is used.
            if (this.theme.resolveAttribute(R.attr.actionBarStyle, ta, true))
                alertBuilder = MaterialAlertDialogBuilder(this)
            else
                builder = AlertDialog.Builder(this)

            val s = "${getString(R.string.msgMessageFrom)} ${cursorMessages.getString(0)}"
            if (alertBuilder != null)
                alertBuilder.setTitle(s)
            else if (builder != null)
                builder.setTitle(s)

            val mes = cursorMessages.getString(1)

            if (alertBuilder != null)
                alertBuilder.setMessage(mes)
            else if (builder != null)
                builder.setMessage(mes)
            // dialog is non-null only on the Material path; the next two lines show exactly one of
            // the two.
            val dialog: Dialog? = alertBuilder?.create()

            dialog?.show()
            dialog ?: builder!!.show()
        }
        // Closed after the loop; all message rows have been read by this point.
        cursorMessages.close()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The remove menu is offered only for editable rows. Returning true still shows the menu.
        if (editable) menuInflater.inflate(R.menu.order_item, menu)
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onDestroy() {
        // When the screen is finishing, finish() has already closed the evaluator.
        if (!isFinishing) calculatorPlan.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuRemove) {
            // When the row is editable, finish still runs its checks; if one fails, the screen
            // stays open with the flag set.
            isRemovePressed = true
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    // Open so that subclasses can add extras to the result.
    open fun getOutputIntent(): Intent {
        val intent = Intent()
        if (isRemovePressed)
            intent.putExtra("Remove", true)

        val countStr = bindingLayout.editCount.text.toString()
                .replace(regexSpecialSymbols, "")
        var bonusStr = bindingLayout.editBonus.text.toString()
                .replace(regexSpecialSymbols, "")
        var clientRestStr = bindingLayout.editClientRest.text.toString()
                .replace(regexSpecialSymbols, "")
        var clientFacingStr = bindingLayout.editClientFacing.text.toString()
                .replace(regexSpecialSymbols, "")

        intent.putExtra("BasePrice", basePrice)

        intent.putExtra("Count", countStr.isNotEmpty())
        // An empty or unparsable count gives 0.0; parsing uses up to 3 fraction digits.
        val count = parseNumber(countStr, 3, 0) ?: 0.0
        intent.putExtra("Count", count)

        val bonus = parseNumber(bonusStr, 3, 0) ?: 0.0
        intent.putExtra("Bonus", bonus)

        // Client rest and facing may be null. A Double? resolves to the Serializable overload of
        // putExtra, so null is stored under the key.
        val clientRest = parseNumber(clientRestStr, 3, 0)
        intent.putExtra("ClientRest", clientRest)

        val clientFacing = parseNumber(clientFacingStr, 3, 0)
        intent.putExtra("ClientFacing", clientFacing)

        intent.putExtra("UnitId", unit.Id)
        // Returns the requisites as the widget currently holds them.
        intent.putExtra("Requisites", bindingLayout.widgetReq.get())

        return intent
    }

    fun appendTextToControl(text: String)
    {
        // Requires the focused view to be an EditText; with no focus or another view type, this
        // cast throws.
        val focusedControl = currentFocus as EditText

        val con = focusedControl.onCreateInputConnection(EditorInfo())
        if (con != null)
            // commitText with position 1 leaves the cursor after the inserted text.
            con.commitText(text, 1)
        else
        {
            // Without an input connection, the selection is replaced directly and then collapsed
            // to its end.
            focusedControl.editableText.replace(focusedControl.selectionStart, focusedControl.selectionEnd, text)
            focusedControl.setSelection(focusedControl.selectionEnd, focusedControl.selectionEnd)
        }
    }

    fun sendKeyEventToControl(event: KeyEvent)
    {
        val focusedControl = currentFocus as EditText

        val con = focusedControl.onCreateInputConnection(EditorInfo())
        if (con != null)
            con.sendKeyEvent(event)
        else if (event.action != KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_DEL)
        {
            // Only delete presses are handled here. Delete removes the selection or, with none,
            // the last character of the text wherever the cursor is; other keys are ignored.
            val editable = focusedControl.text
            if (focusedControl.selectionStart != focusedControl.selectionEnd)
                editable.replace(focusedControl.selectionStart, focusedControl.selectionEnd, "")
            else if (editable!!.isNotEmpty())
                editable.delete(editable.length - 1, editable.length)
        }
    }

    // Parses with 2 fraction digits and returns 0.0 for empty or non-numeric text.
    fun parseDouble(s: String): Double =
        parseNumber(s.replace(regexSpecialSymbols, ""), 2, 2) ?: 0.0

    // Created in onCreate because each needs the DrariLixContext.
    lateinit var onPriceFocusChanged: OrderItemFocusListener
    lateinit var onPriceTypeChanged: OrderItemSelectListener
    lateinit var onUnitChanged: OrderItemSelectListener
    lateinit var onPriceChanged: OrderItemTextWatcher
    lateinit var onCountTextChanged: OrderItemTextWatcher
    lateinit var onClientRestChanged: OrderItemTextWatcher

    open fun updateInfo(contextDrariLix: DrariLixContext)
    {
        // The plan is cleared first, so it stays blank when planExpr is null or empty, or when
        // evaluation fails.
        bindingLayout.textPlan!!.text = " "
        if (planExpr != null)
        {
            // An empty client rest field parses to null.
            val clientRest = parseNumber(bindingLayout.editClientRest.text.toString().replace(regexSpecialSymbols, ""), 2, 2)
            if (clientRest == null)
            {
                // The "rest ?" prompt appears only when the expression uses the rest variable;
                // otherwise the plan stays blank.
                if (planExpr!!.contains("КонОстаток"))
                {
                    bindingLayout.textPlan!!.text = "${getString(R.string.rest)} ?"
                }
            }
            else
            {
                // The parsed client rest is bound to the evaluator's variables before the plan is
                // evaluated.
                calculatorPlan.setVariable("Rest", "КонОстаток", clientRest)
                try {
                    if (planExpr != null && planExpr!!.isNotEmpty())
                    {
                        val res = calculatorPlan.evaluate(planExpr!!)
                        // The evaluator's result is read with '.' as the decimal separator and no
                        // grouping, whatever the device locale.
                        var resVal = runCatching {
                            val format = DecimalFormat()
                            format.isGroupingUsed = false
                            val symbols = DecimalFormatSymbols()
                            symbols.decimalSeparator = '.'
                            format.decimalFormatSymbols = symbols
                            format.maximumFractionDigits = 5
                            format.minimumFractionDigits = 0
                            format.parse(res)
                        }.getOrNull()?.toDouble()
                        if (resVal != null)
                        {
                            // Negative plans show as 0. For goods without fractions, roundToInt
                            // rounds half up, so 2.6 shows as 3.
                            if (resVal < 0.0) resVal = 0.0
                            if (!good.internalProps.fract)
                                resVal = resVal.roundToInt().toDouble()

                            val resStr = ru.drarilix.common.Formatter.formatGoodBaseCount(resVal, good, unit, false, true, Globals.CurrentDatabase!!.showRestAsUpSht())
                            bindingLayout.textPlan!!.text = "$resStr ${unit.Descr}"
                        }
                    }
                }
                catch (e: Exception) {  }
            }
        }
    }

    open fun updateRestColor()
    {
        val text = bindingLayout.textRest2
        // When rest is not used, the method returns before the count color is touched.
        if (!useRest) {
            text.text = " "
            return
        }
        // Minimum order quantity for the current unit; 0 or less means no minimum.
        val minEdProd = good.getMinEdProd(unit)
        if (minEdProd <= 0.0) {
            text.text = ru.drarilix.common.Formatter.formatGoodBaseCount(rest, good, unit, true, true, Globals.CurrentDatabase!!.showRestAsUpSht())
        } else {
            val rest = ru.drarilix.common.Formatter.formatGoodBaseCount(rest, good, unit, true, true, Globals.CurrentDatabase!!.showRestAsUpSht())
            text.text = "$rest (min ${Log.formatDoubleTrimZeros(minEdProd)} ${unit.Descr})"
        }

        val count = parseDouble(bindingLayout.editCount.text.toString())
        val bonus = parseDouble(bindingLayout.editBonus.text.toString())

        // For example, with a minimum of 5 a count of 3 gets colorBad. An empty count parses to 0,
        // which is also bad when a minimum exists.
        val color = if (count >= minEdProd) colorDefault else colorBad
        (bindingLayout.editCount).setTextColor(color)

        // For example, count 2 and bonus 1 with coefficient 6 give 18; against a rest of 15 the
        // rest text turns red.
        val sum = (count + bonus) * unit._coef
        val colorRest = if (sum > rest)
            Color.RED
        else
        {
            val value = TypedValue()
            theme.resolveAttribute(android.R.attr.colorForeground, value, true)
            value.data
        }
        text.setTextColor(colorRest)
    }

    // Handles hardware keys for the four quantity fields; classId 0 selects the order item branch.
    val keyListener = OrderItemKeyListener(this, 0)

    override fun finish() {
        // Read-only rows close as cancelled without running any check.
        if (!editable) {
            setResult(Activity.RESULT_CANCELED)
            calculatorPlan.close()
            super.finish()
        } else {
            // On the first missing required requisite, an alert is shown and the screen stays
            // open.
            val missedFieldName = bindingLayout.widgetReq.checkRequiredFields()
            if (missedFieldName != null) {
                Log.alertError(this, getString(R.string.msgFieldEmpty).format(missedFieldName))
                return
            }

            val checkClientRest = intent.getBooleanExtra("CheckClientRest", false)
            // trim drops spaces and control characters, so a field with only whitespace counts as
            // empty.
            val countText = bindingLayout.editCount.text.toString().trim { it <= ' ' }
            val bonusText = bindingLayout.editBonus.text.toString().trim { it <= ' ' }
            val clientRestText = bindingLayout.editClientRest.text.toString().trim { it <= ' ' }
            val clientFacingText = bindingLayout.editClientFacing.text.toString().trim { it <= ' ' }
            // With CheckClientRest set, an empty client rest blocks closing when count, bonus or
            // facing has a value. If all four are empty, the row still closes.
            if (clientRestText.isEmpty() && checkClientRest) {
                if (countText.isNotEmpty() || bonusText.isNotEmpty() || clientFacingText.isNotEmpty()) {
                    Log.alertError(this, getString(R.string.msgMustTakeGoodRests))
                    return
                }
            }

            val minEdProd = good.getMinEdProd(unit)
            if (minEdProd > 0.0) {
                val count = parseNumber(bindingLayout.editCount.text.toString()
                        .replace(regexSpecialSymbols, ""), 2, 2) ?: 0.0
                // A count of 0 passes. For example, with a minimum of 6 a count of 4 is refused,
                // while an empty count is allowed.
                if ((count > 0.0) and (count < minEdProd)) {
                    val msg = getString(R.string.msgMinEdProdRestriction)
                    val minEdProdStr = "${Log.formatDoubleTrimZeros(minEdProd)} ${unit.Descr}"
                    Log.alertError(this, msg.format(minEdProdStr))
                    return
                }
            }

            // The result is set before super.finish. The evaluator is closed only on the paths
            // that actually finish.
            setResult(Activity.RESULT_OK, getOutputIntent())
            calculatorPlan.close()
            super.finish()
        }
    }
}
