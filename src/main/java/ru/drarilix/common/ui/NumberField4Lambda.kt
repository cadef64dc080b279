/*
 * Packs several unrelated callbacks into one Function1, chosen by classId: the three captured Any?
 * values are reinterpreted per branch as states, contexts, models or widgets and cast on use. The
 * branches cover selection tracking with text forwarding, accepting a search suggestion, switching
 * the app language, relabelling a count field, refreshing photos, converting an entered price and
 * recomputing a document discount. A captured value of the wrong type makes its branch throw a
 * ClassCastException.
 */
package ru.drarilix.common.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.TextFieldValue
import java.util.Locale
import kotlin.jvm.internal.Ref
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.GoodWithBarcodePhotoOwner
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.photo.PhotosWidget
import ru.drarilix.multiversion.preferences.State
import ru.drarilix.print.PrintAppPreferences
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.belrorex.documents.orderitem.OrderItemActivity2Model
import ru.belrorex.documents.orderitem.parseDouble
import ru.belrorex.documents.orderitem.updateCountError
import ru.belrorex.documents.saleorder.SaleOrderController55

/**
 * The constructor parameter names fit only branch 0. In branch 2, for example, textRangeStart is
 * preferences state, textRangeEnd a Context and onChange a nullable Activity.
 */
class NumberField4Lambda(private val textRangeStart: Any?, private val textRangeEnd: Any?, private val onChange: Any?, private val classId: Int) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?): Unit {
        val it = obj
        val unit = Unit
        val textRangeStart = this.textRangeStart
        val onChange = this.onChange
        val textRangeEnd = this.textRangeEnd
        when (this.classId) {
            0 -> {
                val textFieldValue = it as TextFieldValue
                // The selection bounds are stored before onChange runs, so the recorded range
                // belongs to the same value whose plain text, without annotations, is forwarded.
                val selection = textFieldValue.selection
                (textRangeStart as MutableIntState).intValue = selection.start
                (textRangeEnd as MutableIntState).intValue = selection.end
                val text = textFieldValue.annotatedString.text
                onChange as Function1<String, Unit>
                onChange.invoke(text)
                return unit
            }
            // The typed text is trimmed and wrapped in a SearchResult with a null second argument,
            // and its string form goes to onSelected. Focus is then cleared.
            1 -> {
                (textRangeStart as SearchSuggestionsState).onSelected.invoke(SearchResult((textRangeEnd as MutableState<*>).value.toString().trim(), null).toString())
                (onChange as FocusManager).clearFocus(false)
                return unit
            }
            2 -> {
                val i = (it as Number).toInt()
                textRangeStart as MutableState<State>
                // The new index is stored first and then used to read the language code. An index
                // beyond the languages list throws.
                textRangeStart.value = textRangeStart.value.copy(idxLanguage = i)
                val first = textRangeStart.value.languages[textRangeStart.value.idxLanguage].first as String
                // The code is saved under "Language" in the "Global" preferences with a
                // synchronous commit.
                val edit = (textRangeEnd as Context).getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
                edit.putString("Language", first)
                edit.commit()
                // Without an Activity, only the state and preferences change. With one, the
                // default Locale and the base context's resource configuration are updated as
                // well.
                val wrapper = onChange as Activity?
                if (wrapper != null) {
                    val locale = PrintAppPreferences(1, wrapper, false).getLocale()
                    Locale.setDefault(locale)
                    val configuration: Configuration = wrapper.getBaseContext().getResources().getConfiguration()
                    configuration.locale = locale
                    wrapper.getBaseContext().getResources().updateConfiguration(configuration, wrapper.getBaseContext().getResources().getDisplayMetrics())
                }
                return unit
            }
            // The title becomes the label, ", " and the unit's string form; for example "Count"
            // plus a unit printing as "pcs" gives "Count, pcs". The count error is then rechecked
            // for the new unit.
            3 -> {
                (textRangeStart as OutlinedTextWidget).title = ((textRangeEnd as String) + ", " + it as GoodUnit)
                updateCountError(onChange as OrderItemActivity2Model)
                return unit
            }
            4 -> {
                // The photo owner gets the selected unit in a one-element array, or an empty array
                // when no unit is chosen.
                val goodUnit = (textRangeEnd as OrderItemActivity2Model).unit.value as GoodUnit?
                (onChange as PhotosWidget).set(GoodWithBarcodePhotoOwner(textRangeStart as Good, if (goodUnit != null) arrayOf(goodUnit) else emptyArray<GoodUnit>()))
                return unit
            }
            5 -> {
                // Unparsable text counts as 0.0, and a missing unit or _coef makes the divisor
                // 1.0. For example, "150" with _coef 10 sets priceBase to 15.0.
                val parseDouble = parseDouble((it as String), 0.0)
                val d2 = if (parseDouble != null) parseDouble else 0.0
                val model = textRangeStart as OrderItemActivity2Model
                val coef = (model.unit.value as GoodUnit?)?._coef ?: 1.0
                // ignore changes made while the other field is updating
                if (!(textRangeEnd as Ref.BooleanRef).element) {
                    // This flag stays raised only while priceBase is written, so a handler that
                    // checks it can skip the change this write causes. It is lowered right after.
                    val ref = onChange as Ref.BooleanRef
                    ref.element = true
                    model.priceBase.value = d2 / coef
                    ref.element = false
                }
                return unit
            }
            else -> {
                (it as SaleOrderDocument).discount = (textRangeStart as SaleOrderController55).getDiscountOfGoods(((textRangeEnd as Map<*, GoodRow>)).values, onChange as Discount)
                // Before returning, the document discount is recomputed from every GoodRow in the
                // map together with the captured Discount.
                return unit
            }
        }
    }
}
