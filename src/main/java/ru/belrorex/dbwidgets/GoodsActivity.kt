/*
 * Lists goods in a RecyclerView through a GoodsAdapter, and the intent action decides what a click
 * does. With no action, a click opens GoodActivity for the good and the current price type. With
 * "Select", the good id goes back through the caller's ResultReceiver and the activity finishes.
 * With "Multiselect", the adapter is switched to multi-choice. Printing looks up a form body by
 * name and passes it to a DocumentPrinter, whose Printable builds its own adapter with the same
 * filters when the document starts.
 */
package ru.belrorex.dbwidgets

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.ResultReceiver
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.print.DocumentPrinter
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54
import ru.belrorex.documents.DocumentActivityHelper
import ru.belrorex.documents.SearchParamListener

class GoodsActivity : ru.pelsatro.documents.GoodsActivity() {
    override fun initHelper() {
        helper = DocumentActivityHelper(this, client)
    }

    /**
     * Only a null action and "Select" are handled here, so with "Multiselect" a click does nothing
     * in this method.
     */
    override fun onGoodClick(item: GoodRow) {
        when (intent.action) {
            null -> Intent().let { intent ->
                intent.setClass(Globals.context, ru.belrorex.dbwidgets.GoodActivity::class.java)
                intent.putExtra("GoodId", item.good.Id)
                intent.putExtra("PriceTypeId", priceType.Id)
                // Request code 1 identifies the return from the good details screen.
                startActivityForResult(intent, 1)
            }

            "Select" -> Bundle().let { outBundle ->
                outBundle.apply {
                    putString("GoodId", item.good.Id)
                }
                // If the caller passed no ResultReceiver, nothing is sent, but the activity still
                // finishes.
                intent.getParcelableExtra<ResultReceiver>("ResultReceiver")?.apply {
                    send(RESULT_OK, outBundle)
                }
                finish()
            }
        }
    }

    override fun printForm(formName: String) {
        // A new printer is created on every call and replaces the one kept in docPrinter.
        docPrinter = DocumentPrinter(this, Printable(this))
        // Only the first form with this name among rows with ObjectId 4 is used, and `use` closes
        // the cursor. When nothing matches, nothing is printed and no message is shown.
        val body: String? = Globals.CurrentDatabase!!.Database!!.rawQuery(
            "SELECT Body FROM PrnForms WHERE ObjectId=4 AND DESCR=? LIMIT 1",
            arrayOf(formName)
        ).use { cursor ->
            if (cursor.moveToNext()) cursor.getString(0) else null
        }
        if (body != null) {
            try {
                docPrinter!!.print(getString(R.string.goods), body)
            } catch (e: MessageException) {
                docPrinter?.interrupt()
                Log.trace(e)
                Log.logError(e)
                Log.alertError(this, e)
            }
        }
    }

    inner class Printable(activity: GoodsActivity) : ru.pelsatro.documents.GoodsActivity.Printable(activity) {
        /**
         * Builds an adapter with the same context, view mode, group, price type and filters as the
         * list on screen. Its context-menu callback just returns true.
         */
        override fun onStartDocument(exprEvaluator: ExpressionEvaluator, attr: String?) {
            this@GoodsActivity.run {
                this@Printable.adapter = GoodsAdapter(
                    DrariLixContext(this, dbParams, db),
                    listModeViews[listViewMode]!!,
                    findViewById<GoodGroupWidget>(R.id.widgetFilter).get()!!,
                    priceType,
                    filterPresent,
                    filterColored,
                    filterHasPrice,
                    this@GoodsActivity::onGoodClick,
                    { true }
                    )
            }
        }
    }

    override fun setSearchParams() {
        GoodsSuggestionProvider54.setParamListener(object: SearchParamListener(this) {
            // This screen adds no extra search parameters to the suggestion query.
            override fun getExtraSearchParams(): String = ""
        })
    }

    override fun updateList() {
        val recyclerView = findViewById<RecyclerView>(R.id.listGoods)

        val listAdapter = recyclerView.adapter
        // The previous adapter is closed before a new one replaces it, so repeated updates do not
        // leave old adapters open.
        if (listAdapter is GoodsAdapter) {
            listAdapter.close()
        }
        val widgetFilter = findViewById<GoodGroupWidget>(R.id.widgetFilter)
        val context = DrariLixContext(this, dbParams, db)
        val adapter = GoodsAdapter(
            context,
            listModeViews[listViewMode]!!,
            widgetFilter.get()!!,
            priceType,
            filterPresent,
            filterColored,
            filterHasPrice,
            this::onGoodClick) { menuItem ->
                onContextItemSelected(menuItem)
        }

        if (intent.action == "Multiselect")
            adapter.multiChoice = true

        recyclerView.run {
            layoutManager = getLayoutManager(recyclerView)

            setAdapter(adapter)
        }
        val buttonFilter = findViewById<View>(R.id.buttonFilter)
        // The button is tinted with colorSecondary while the present or colored filter is on, and
        // with colorPrimary otherwise. filterHasPrice does not affect the colour.
        val attr = if (filterColored || filterPresent)
            com.google.android.material.R.attr.colorSecondary
        else
            com.google.android.material.R.attr.colorPrimary
        val typedValue = TypedValue()
        // Passing true resolves references, so typedValue.data holds the colour value itself.
        theme.resolveAttribute(attr, typedValue, true)
        buttonFilter.backgroundTintList = ColorStateList.valueOf(typedValue.data)

        // After each rebuild the search field is emptied without submitting a query, loses focus
        // and collapses.
        searchView?.run {
            setQuery("", false)
            clearFocus()
            setIconified(true)
        }
    }
}
