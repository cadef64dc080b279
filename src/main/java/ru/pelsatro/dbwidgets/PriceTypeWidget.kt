/*
 * Shows a combo box of price types. Before each value click it rebuilds the item adapter from
 * every row of the PriceTypes table in the current database. When both good and unit are set and
 * not void, each type is paired with a formatted price and shown through MenuItemsAdapter.
 * Otherwise a plain single-choice list is used.
 */
package ru.pelsatro.dbwidgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import ru.drarilix.common.widgets.ObjectWithComment
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.common.Log
import ru.pelsatro.app.MenuItemsAdapter

class PriceTypeWidget : OutlinedComboBoxWidget {
    /**
     * Changes to good or unit take effect only at the next value click, because the adapter is
     * rebuilt there.
     */
    var good: Good? = null
    var unit: GoodUnit? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Globals.CurrentDatabase and its Database must be non-null here, or the !! throws.
     */
    override fun onBeforeValueClick(){
        val localGood = good
        val localUnit = unit
        val adapter = if(localGood != null && !localGood.isVoid && localUnit != null && !localUnit.isVoid) {
            val context = context
            val params = Globals.CurrentDatabase!!
            val db = Globals.CurrentDatabase!!.Database!!


            val drariLixContext = DrariLixContext(context, params, db)

            val list = mutableListOf<PriceType>()
            val r = db.rawQuery("SELECT ID,DESCR FROM PriceTypes",null)
            while(r.moveToNext()){
                list += PriceType(params, db, r.getString(0), r.getString(1))
            }
            // The cursor is closed once all rows have been copied into PriceType objects.
            r.close()

            // Each price type is shown with the good's base price for the selected unit
            val data = list.toTypedArray().map { type -> ObjectWithComment(type, Log.formatSum(drariLixContext.locale, drariLixContext.currency, localGood.getBasePrice(type.Id) * localUnit._coef, true, true)) }.toTypedArray()
            // For example, a base price of 100 with a unit coefficient of 12 is shown as 1200.
            MenuItemsAdapter(context , data)
        } else {
            val context = context
            val params = Globals.CurrentDatabase!!
            val db = Globals.CurrentDatabase!!.Database!!


            val list = mutableListOf<PriceType>()
            val r = db.rawQuery("SELECT ID,DESCR FROM PriceTypes",null)
            while(r.moveToNext()){
                list += PriceType(params, db, r.getString(0), r.getString(1))
            }
            r.close()

            ArrayAdapter(context, android.R.layout.select_dialog_singlechoice, list.toTypedArray())
        }
        itemsAdapter = adapter
    }

    override fun get() = selected as PriceType?

}
