/*
 * Shows the details of one good: it loads the good whose id comes in the intent, fills the name,
 * country, HTML description and photo carousel, then adds one block of rows per unit of that good
 * to a table. Each unit block shows the coefficient, the price for the price type passed in the
 * intent, the rest at the default storage, the total rest, the weight and the barcode. The good
 * and price type id are kept in the inherited `good` and `curPriceTypeId` fields, which the units
 * query below reads. The storage row of every block is hidden when the chosen storage is void.
 */
package ru.belrorex.dbwidgets


import com.huawei.hms.push.AgentSettings
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.GoodWithBarcodePhotoOwner
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

open class GoodActivity: ru.pelsatro.dbwidgets.GoodActivity() {
    /**
     * Declared final, so subclasses keep this layout building as it is.
     */
    final override fun createActivity() {
        setContentView(R.layout.good_55)

        val intent = intent
        // GoodsActivity.onGoodClick puts both the "GoodId" and "PriceTypeId" extras before
        // starting this activity.
        val id = intent.getStringExtra("GoodId")
        good = Good.load(id, contextDrariLix)

        curPriceTypeId = intent.getStringExtra("PriceTypeId")

        findViewById<TextView>(R.id.textFullName).text = good.internalProps.fullName
        findViewById<TextView>(R.id.textCountry).text = good.internalProps.country
        findViewById<TextView>(R.id.textLongDescr).apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                // Character code 15 in the long description becomes <br> before HTML parsing.
                // LinkMovementMethod makes links in it clickable. API 24 and later use the
                // overload that takes a mode.
                Html.fromHtml(good.internalProps.longDescr.replace((15).toChar().toString(), "<br>"), Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(good.internalProps.longDescr.replace((15).toChar().toString(), "<br>"))
        }
        // The carousel gets the good together with all of its units from GoodUnit.getAll, and
        // picking a photo opens BigImageActivity.showPhotos with it.
        findViewById<CarouselPhotosWidget>(R.id.widgetPhotos).also { widget ->
            val barcodes = GoodUnit.getAll(good.Id, contextDrariLix)
            widget.set(GoodWithBarcodePhotoOwner(good, barcodes))
            widget.setOnSelectedListener {
                BigImageActivity.showPhotos(it)
            }
        }

        val paramsDB = Globals.CurrentDatabase
        val db = paramsDB.Database!!
        // With no default storage, a Storage with an empty id and the contractAuto string as its
        // description is built, and the loop below checks curStorage.isVoid on it.
        val defaultStorageId = AgentSettings.getDefaultStorage(paramsDB, db)
        val curStorage =
            if (defaultStorageId != null)
                Storage.load(paramsDB, db, defaultStorageId)
            else Storage(paramsDB, db, "", Globals.context.getString(R.string.contractAuto))

        // Returns one row per unit, with the price-type price multiplied by Units.Coef, or 0 when
        // the left join finds no price for that type (price 100 and coefficient 12 give 1200). The
        // GROUP BY over every selected column merges identical rows, and columns 0 and 4 are read
        // below.
        val cursor = db.rawQuery(
            """
                SELECT Units.ID,
                  Units.DESCR,
                  Units.Coef,
                  Units.Weight,
                  COALESCE(PricesDef.Price*Units.Coef, 0)
                FROM Goods
                  INNER JOIN Units ON Units.Good=Goods.ID
                  LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=Goods.ID AND PricesDef.PriceType=?1
                WHERE Goods.ID=?2
                GROUP BY Units.ID, Units.DESCR, Units.Coef, Units.Weight, COALESCE(PricesDef.Price*Units.Coef, 0)
                ORDER BY Units.Type
                """.trimIndent(),
            arrayOf(curPriceTypeId, good.Id)
        )
        val table = findViewById<TableLayout>(R.id.tableGoodInfo)
        // Blocks are inserted at index 2, 3 and on, so the table's first two children stay on top
        // and the blocks keep query order. Because ViewGroup.addView throws for an index past the
        // child count, the table must already hold at least two children.
        var viewId = 2
        while (cursor.moveToNext()) {
            val unit = GoodUnit.load(contextDrariLix, good.Id, cursor.getString(0))
            // Rests are keyed by storage id: restCur is zero for a void storage or for a storage
            // with no entry, and restTotal sums every entry.
            val rests = contextDrariLix.dbModel.getRests(good, null, "")
            val restCur = when {
                curStorage.isVoid -> Countable(0.0)
                curStorage.isVoid -> GoodRest.sum(rests.values)
                else -> rests[curStorage.Id] ?: Countable(0.0)
            }
            val restTotal = GoodRest.sum(rests.values)
            // Column 4 is already the price for this unit, since the query multiplied it by the
            // coefficient.
            val priceBase = cursor.getDouble(4)
            // Inflated with attachToRoot false so the block can be added at the chosen index
            // below.
            val view = LayoutInflater.from(this).inflate(R.layout.good_unit_55, table, false) as ViewGroup

            view.findViewById<TextView>(R.id.textUnitDescr).apply {
                text = getString(R.string.labelUnit) + ' ' + unit.Descr
            }
            view.findViewById<TableRow>(R.id.rowCoef).apply {
                findViewById<TextView>(R.id.textCoef).apply {
                    text = Formatter.formatDoubleTrimZeros(unit._coef)
                }
            }
            view.findViewById<TableRow>(R.id.rowPrice).apply {
                findViewById<TextView>(R.id.textPrice).apply {
                    text = ru.drarilix.common.Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, priceBase, true, true)
                }
            }
            view.findViewById<TableRow>(R.id.rowRestStorage).apply row@{
                // A void storage has no rest of its own to show, so the whole row is removed from
                // the layout.
                if (curStorage.isVoid) {
                    visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.labelRestStorage).apply {
                        // The label's format string receives the storage description.
                        text = String.format(getString(R.string.labelRestStorage), curStorage.Descr)
                        this@row.findViewById<TextView>(R.id.textRestStorage).apply {
                            text = Formatter.formatGoodBaseCount(
                                this@GoodActivity, restCur, good, unit, true, true, Globals.CurrentDatabase.showRestAsUpSht())
                        }
                        forceLayout()
                    }
                }
            }
            view.findViewById<TableRow>(R.id.rowRestTotal).apply {
                findViewById<TextView>(R.id.textRestTotal).apply {
                    text = Formatter.formatGoodBaseCount(
                        this@GoodActivity, restTotal, good, unit, true, true, Globals.CurrentDatabase.showRestAsUpSht())
                }
            }
            view.findViewById<TableRow>(R.id.rowWeight).apply {
                findViewById<TextView>(R.id.textWeight).apply {
                    text = Formatter.formatDoubleTrimZeros(unit._weight) + ' ' + getString(R.string.kilogramShort)
                }
            }
            view.findViewById<TableRow>(R.id.rowBarcode).apply {
                findViewById<TextView>(R.id.textBarcode).text = unit._barcode
            }
            // Every block spans the full table width and is only as tall as its content.
            table.addView(view, viewId, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            viewId++
        }
        // The cursor is closed only after the last unit block has been added.
        cursor.close()
    }
}
