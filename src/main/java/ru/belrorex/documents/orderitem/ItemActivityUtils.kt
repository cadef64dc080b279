/*
 * Provides shared helpers for the order-item screen: scanning labels, formatting price, sum,
 * discount and rest, building widgets and parsing numbers. A scan starts with createBarcodeState,
 * which snapshots the model. addLabel or removeLabel then returns a new state paired with a
 * LabelScanResult. applyBarcodeState writes that state back into the model only when the label was
 * accepted. The price helpers multiply the model's base price by the unit coefficient, using 1.0
 * when no unit is set. Several helpers apply !! to model.unit or model.labels, so these must be
 * set before the helpers run.
 */
package ru.belrorex.documents.orderitem

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.geometry.addLabel
import androidx.compose.ui.geometry.findGoodsByLabel

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.regex.Pattern

import kotlin.math.roundToInt

import okhttp3.RequestBody

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.BarcodeUtils
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.documents.OrderItemEditFocusListener
import ru.pelsatro.documents.OrderItemTouchListener
import ru.pelsatro.documents.OrderItemTextWatcher

//OnTouchListener, который не дает вызвать клавиатуру
val onKeybDisabledCtrlTouch: OrderItemTouchListener =
    OrderItemTouchListener(1)

// Добавляет марку к состоянию; при findGood товар ищется по марке и должен совпасть с good
fun addLabel(
    good: Good,
    state: BarcodeUtils.BarcodeState,
    barcode: String,
    findGood: Boolean
): Pair<BarcodeUtils.BarcodeState, LabelScanResult> {
    // This context is built from the global current database; the !! throws NullPointerException
    // if Globals.CurrentDatabase is null.
    val contextDrariLix = DrariLixContext(
        Globals.context,
        Globals.CurrentDatabase!!,
        Globals.CurrentDatabase!!.Database
    )
    val searchResult: BarcodeUtils.BarcodeSearchResult
    // With findGood, the label is looked up in the database. An empty hit list returns the
    // unchanged state with a rejected result.
    if (findGood) {
        val results = findGoodsByLabel(contextDrariLix, emptyList(), barcode, true)
            .takeIf { it.isNotEmpty() }
            ?: return Pair(
                state,
                LabelScanResult(false, "\u0422\u043e\u0432\u0430\u0440 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d", false)
            )
        // The hits are compared against good, so a label that matches only other goods is rejected
        // and the state stays unchanged.
        searchResult = results.firstOrNull { it.good == good }
            ?: return Pair(
                state,
                LabelScanResult(
                    false,
                    "\u041c\u0430\u0440\u043a\u0430 \u043e\u0442 \u0434\u0440\u0443\u0433\u043e\u0433\u043e \u0442\u043e\u0432\u0430\u0440\u0430",
                    false
                )
            )
    } else {
        // Without a lookup, the barcode is taken as a label of good, using the state's current
        // unit.
        searchResult = BarcodeUtils.BarcodeSearchResult(barcode, good, state.unit, null, null, 1.0, true)
    }
    val newState = try {
        // Delegates to the imported addLabel overload. Any MessageException becomes a rejected
        // result that carries its message and the old state.
        addLabel(contextDrariLix, searchResult, state)
    } catch (e: MessageException) {
        return Pair(state, LabelScanResult(false, e.message ?: e.toString(), false))
    }
    val countTarget = state.countTarget
    // left subtracts the new label count from the target captured before the scan, truncated to
    // Int. For example, countTarget 5.0 with 3 labels gives 2, and the message includes that 2.
    val left = (countTarget - newState.labels.size).toInt()
    val result = if (left > 0) {
        LabelScanResult(
            true,
            "\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c: $left",
            false
        )
    } else if (left == 0 && countTarget > 0.0) {
        // Reached only when left is exactly 0 and the target was positive, meaning the number of
        // labels equals the target.
        LabelScanResult(
            true,
            "\u0412\u0441\u0435 \u043c\u0430\u0440\u043a\u0438 \u043e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u044b",
            false
        )
    } else {
        // Covers a zero target and overshoot. For example, target 2.0 with 3 labels gives left -1,
        // so the message shows the new state's count plus bonus instead of a remainder.
        LabelScanResult(
            true,
            "\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e: " +
                    Log.formatDoubleTrimZeros(newState.count + newState.bonus),
            false
        )
    }
    return Pair(newState, result)
}

/**
 * Shows result.msg as a long toast when present. It copies unit, count, bonus and labels from
 * state into the model only when result.labelAccepted, so a rejected scan leaves the model
 * unchanged.
 */
fun applyBarcodeState(
    activity: OrderItemActivity2,
    result: LabelScanResult,
    state: BarcodeUtils.BarcodeState,
    model: OrderItemActivity2Model
) {
    result.msg?.let {
        Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
    }
    if (result.labelAccepted) {
        model.unit.value = state.unit
        model.count.value = state.count
        model.bonus.value = state.bonus
        model.labels.value = state.labels
    }
}

/**
 * Snapshots the model before a scan. Null count or bonus is treated as 0.0, and unit and labels
 * must be non-null or the !! throws.
 */
fun createBarcodeState(model: OrderItemActivity2Model): BarcodeUtils.BarcodeState {
    val unit = model.unit.value!!
    val count = model.count.value ?: 0.0
    val bonus = model.bonus.value ?: 0.0
    // The target is count plus bonus. For example, count 4 and bonus 1 give countTarget 5.0, which
    // addLabel later compares with the label count.
    val countTarget = (model.count.value ?: 0.0) + (model.bonus.value ?: 0.0)
    val labels = model.labels.value!!
    return BarcodeUtils.BarcodeState(unit, count, bonus, countTarget, labels)
}

fun removeLabel(
    good: Good,
    state: BarcodeUtils.BarcodeState,
    barcode: String
): Pair<BarcodeUtils.BarcodeState, LabelScanResult> {
    DrariLixContext(
        Globals.context,
        Globals.CurrentDatabase!!,
        Globals.CurrentDatabase!!.Database
    )
    val newState = try {
        val labels = state.labels.toMutableList()
        // A barcode not present in the labels throws MessageException, which is caught below into
        // a rejected result that keeps the old state.
        if (!labels.contains(barcode)) {
            throw MessageException("\u042d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u043d\u0435 \u0431\u044b\u043b \u043e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d")
        }
        // remove drops only the first matching entry, so a label stored twice needs two removals.
        labels.remove(barcode)
        state.copy(count = state.count, bonus = state.bonus, labels = labels.toTypedArray())
    } catch (e: MessageException) {
        return Pair(state, LabelScanResult(false, e.message ?: e.toString(), false))
    }
    val labels = newState.labels
    // An empty label list gives an accepted result with no message and the third flag set.
    // Otherwise the message includes the number of remaining labels.
    return if (labels.isEmpty()) {
        Pair(newState, LabelScanResult(true, null, true))
    } else {
        Pair(
            newState,
            LabelScanResult(
                true,
                "\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c \u043c\u0430\u0440\u043e\u043a: ${labels.size}",
                false
            )
        )
    }
}

/**
 * Returns the formatted discount amount. The unit price (base price times coefficient) is rounded,
 * multiplied by count and rounded again, then passed to Log.getDiscount with the discount value,
 * or 0.0 when there is none. For example, base 10.0, coefficient 6 and count 2 give a price of
 * 60.0 and a sum of 120.0.
 */
fun updateDiscountSum(model: OrderItemActivity2Model): String {
    val price = Log.roundMoney((model.priceBase.value ?: 0.0) * (model.unit.value?._coef ?: 1.0))
    val sum = Log.roundMoney((model.count.value ?: 0.0) * price)
    return Log.formatSum(model.contextDrarilix.locale, model.contextDrarilix.currency,
        Log.getDiscount(sum, model.discount.value?.discount ?: 0.0),
        true,
        false,
    )
}

/**
 * Writes the formatted rest for the selected unit into editText and does nothing while no unit is
 * selected.
 */
fun updateRestWidget(contextDrariLix: DrariLixContext, editText: TextInputEditText, model: OrderItemActivity2Model) {
    val unit = model.unit.value
    if (unit != null) {
        val rest = model.getRest()
        val gd = model.good
        val minval = gd.getMinEdProd(unit)
        val mdb = contextDrariLix.dbParams
        // When the good's minimum for this unit is positive, a second line "min" followed by that
        // minimum (formatted by Log.formatDoubleTrimZeros) is appended to the same rest text.
        editText.setText(if (minval <= 0) ru.drarilix.common.Formatter.formatGoodBaseCount(
            contextDrariLix.context,
            rest,
            gd,
            unit,
            false,
            true,
            mdb.showRestAsUpSht()
        ) else {
            ru.drarilix.common.Formatter.formatGoodBaseCount(
                contextDrariLix.context,
                rest,
                gd,
                unit,
                false,
                true,
                mdb.showRestAsUpSht()
            ) + "\nmin ${Log.formatDoubleTrimZeros(minval)}"
        })
    }
}

/**
 * Builds an image view that fills the parent's width, is 10dp high and shows the divider drawable.
 */
fun createDividerRow(activity: OrderItemActivity2): ImageView {
    val row = ImageView(activity)
    row.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        Log.dpToPixels(activity, 10f)
    )
    row.setImageResource(R.drawable.divider)
    return row
}

/**
 * Inflates the filled text layout without a parent and makes its inner edit read-only with
 * TYPE_NULL input and no focus. The cast throws if the layout's root is not a TextInputLayout.
 */
fun createFilledTextView(activity: OrderItemActivity2): TextInputLayout {
    val view = LayoutInflater.from(activity).inflate(R.layout.filled_edit_text, null)
    (view as TextInputLayout).findViewById<TextInputEditText>(R.id.text_edit).apply {
        inputType = InputType.TYPE_NULL
        isFocusable = false
    }
    return view
}

/**
 * Builds an outlined number field whose text changes reach callback through OrderItemTextWatcher.
 * Touches go to onKeybDisabledCtrlTouch, keys go to NoVKeybListener, and focus changes are passed
 * to OrderItemEditFocusListener together with widget.
 */
fun createNumberEditWidget(
    activity: OrderItemActivity2,
    model: OrderItemActivity2Model,
    widget: DecimalKeyboardWidget,
    rowId: Int,
    round: Boolean,
    callback: (String) -> Unit
): OutlinedTextWidget {
    val widgetLayout: OutlinedTextWidget = OutlinedTextWidget(activity)
    // When round is true, decimal input is allowed; when false, the field accepts only whole
    // numbers.
    widgetLayout.inputType = if (round) {
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    } else {
        InputType.TYPE_CLASS_NUMBER
    }
    // When the model is not editable, the field is both disabled and unfocusable.
    widgetLayout.isEnabled = model.isEditable
    widgetLayout.isFocusable = model.isEditable
    widgetLayout.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
    // The minimum width is 60 scaled units converted with scaledDensity; for example, a
    // scaledDensity of 2.0 gives 120 px.
    val minWidth = (activity.resources.displayMetrics.scaledDensity * 60F).roundToInt()
    widgetLayout.minWidth = minWidth
    widgetLayout.bindingLayout.textEdit.addTextChangedListener(
        OrderItemTextWatcher(
            callback,
            3,
            widgetLayout
        )
    )
    widgetLayout.bindingLayout.textEdit.setOnTouchListener(onKeybDisabledCtrlTouch)
    widgetLayout.keyListener = NoVKeybListener(activity)
    widgetLayout.bindingLayout.textEdit.id = rowId
    widgetLayout.onFocusChangeListener = OrderItemEditFocusListener(5, widget)
    return widgetLayout
}

/**
 * Builds an empty Space that fills the row's width and is 8dp high, used as a vertical gap.
 */
fun createSpacerRow(activity: OrderItemActivity2): Space {
    val row = Space(activity)
    row.layoutParams = TableRow.LayoutParams(
        TableRow.LayoutParams.MATCH_PARENT,
        Log.dpToPixels(activity, 8f)
    )
    return row
}

/**
 * Builds a row with left, an 8dp spacer and, if given, right. Both widgets get a width of 0 in
 * their row params.
 */
fun createTableRow(activity: AppCompatActivity, left: View, right: View?): TableRow {
    val row = TableRow(activity)
    row.layoutParams = TableLayout.LayoutParams(
        TableLayout.LayoutParams.MATCH_PARENT,
        TableLayout.LayoutParams.WRAP_CONTENT
    )
    left.layoutParams = TableRow.LayoutParams(
        0,
        TableLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        // без правого виджета левый занимает все три колонки
        span = if (right == null) 3 else 1
    }
    row.addView(left)
    row.addView(Space(activity).apply {
        layoutParams = TableRow.LayoutParams(Log.dpToPixels(activity, 8f), TableRow.LayoutParams.MATCH_PARENT)
    })
    if (right != null) {
        right.layoutParams = TableRow.LayoutParams(
            0,
            TableLayout.LayoutParams.WRAP_CONTENT,
        )
        row.addView(right)
    }
    return row
}

/**
 * Removes every character other than digits, '.' and ',' and parses the rest with the default
 * locale's number format. For example, "12,5 kg" becomes "12,5", which reads as 12.5 in locales
 * that use a comma as the decimal separator. Empty input, unparseable input or any exception
 * yields defaultValue.
 */
fun parseDouble(value: String, defaultValue: Double?): Double? {
    return try {
        val pattern = Pattern.compile("[^0-9.,]")
        val matcher = pattern.matcher(value).replaceAll("")
        (NumberFormat.getInstance() as DecimalFormat).apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 2
        }.parse(matcher)?.toDouble() ?: defaultValue
    } catch (e: Exception) {
        defaultValue
    }
}

/**
 * Sets a count error when the model's rest is insufficient for count plus bonus, converted by the
 * unit coefficient. For example, count 3, bonus 1 and coefficient 6 check 24. The flag is also set
 * when count alone is below the good's minimum for the unit. Throws if no unit is set.
 */
fun updateCountError(model: OrderItemActivity2Model) {
    model.isCountError.value =
        model.getRest().insufficient(((model.count.value ?: 0.0) + (model.bonus.value ?: 0.0)) * (model.unit.value!!._coef))
                || (model.count.value ?: 0.0) < model.good.getMinEdProd(model.unit.value!!)
}

/**
 * Updates widget text only when its numeric value would change, so text being typed that parses to
 * the same number is left alone.
 */
fun updateDecimalEdit(widget: OutlinedTextWidget, value: Double?, showZero: Boolean) {
    // A null value, or zero when showZero is false, becomes empty text.
    val newText = if (value == null || !showZero && value == 0.0) {
        ""
    } else {
        Log.formatDoubleTrimZeros(value)
    }
    val oldText = widget.text.toString()

    // Unparseable text, including empty text, counts as 0.0, so an empty field and "0" compare as
    // equal.
    val oldDouble = try {
        NumberFormat.getInstance().parse(oldText).toDouble()
    } catch (e: Exception) {
        0.0
    }
    val newDouble = try {
        NumberFormat.getInstance().parse(newText).toDouble()
    } catch (e: Exception) {
        0.0
    }
    if (oldDouble != newDouble) {
        widget.text = newText
    } else if (showZero) {
        if (newText == "0" && oldText.isEmpty()) widget.text = newText
    }
}

/**
 * Shows price multiplied by the unit coefficient (1.0 with no unit) as a formatted sum in the
 * model's locale and currency. For example, price 2.5 with coefficient 10 shows 25.
 */
fun updatePrice(widget: OutlinedTextWidget, price: Double, model: OrderItemActivity2Model) {
    val newText = Log.formatSum(model.contextDrarilix.locale, model.contextDrarilix.currency,
        price * (model.unit.value?._coef ?: 1.0),
        true,
        false,
    )
    widget.text = newText
}

/**
 * Returns the formatted line total: count times (base price times coefficient), rounded, then
 * passed through Log.applyDiscount with the discount value. Unlike updateDiscountSum, the unit
 * price is not rounded before the multiplication.
 */
fun updateSum(model: OrderItemActivity2Model): String {
    val newText = Log.formatSum(model.contextDrarilix.locale, model.contextDrarilix.currency,
        Log.applyDiscount(
            Log.roundMoney(
                (model.count.value ?: 0.0) *
                        ((model.priceBase.value ?: 0.0) * (model.unit.value?._coef ?: 1.0))
            ),
            model.discount.value?.discount ?: 0.0
        ),
        true,
        false,
    )
    return newText
}
