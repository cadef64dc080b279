/*
 * Lists a document's print forms, each with a copy counter, for a print dialog. The constructor
 * reads form names from PrnForms for the document's header Id along with their stored copy counts,
 * and may append one buyer-check row. items and counts are parallel lists that must stay
 * index-aligned. getView binds each row and attaches a click listener that raises that row's count
 * within the item's countMax, restyles the button through updateButtonSize and calls
 * onChangeListener so the owner can react.
 */
package ru.belrorex.documents

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.huawei.hms.push.AgentSettings

import kotlin.Function0

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.pelsatro.documents.document.FormsItem
import ru.pelsatro.documents.saleorder.OrderDocument
import ru.belrorex.documents.pko.PKODocument55Parcelable
import ru.belrorex.documents.saleorder.SaleDocument
import ru.belrorex.documents.saleorder.SaleOrderDocument

class PrintFormsAdapter55(
    contextDrariLix: DrariLixContext,
    document: DrariLixDocument,
    showBuyerCheck: Boolean,
    onChangeListener: Function0<*>
) : BaseAdapter() {
    /**
     * Rows shown by the adapter; position i here matches position i in counts.
     */
    val items = ArrayList<FormsItem>()
    val contextDrariLix: DrariLixContext
    val onChangeListener: Function0<*>
    /**
     * Copy count per row, changed in place by the click listener; a value of 0 shows the form with
     * the zero-count styling.
     */
    val counts = ArrayList<Int>()

    init {
        this.contextDrariLix = contextDrariLix
        this.onChangeListener = onChangeListener

        val cursor = contextDrariLix.db
            .rawQuery("SELECT DESCR FROM PrnForms WHERE ObjectId=" + document.headerTable.Id, null)
        while (cursor.moveToNext()) {
            val formName = cursor.getString(0)
            // Stored copy count keyed by document Id and form name, so reopening the dialog shows
            // the counts chosen before.
            val count = contextDrariLix.dbParams.getPrinterFormCopyCount(
                document.headerTable.Id,
                formName
            )
            items.add(FormsItem(formName))
            counts.add(count)
        }
        cursor.close()

        // чек покупателя доступен для ПКО, реализации/заказа и покупки, если его печать не запрещена настройкой
        var printBuyerCheck = document is PKODocument55Parcelable
                || document is SaleOrderDocument
                || document is BuyDocument55
        // Each of the three setting checks below can only turn the flag off, never on; for
        // example, a BuyDocument55 starts eligible and loses the row when its prohibition setting
        // is true.
        if (document is SaleDocument) {
            if (AgentSettings.getBooleanSetting(
                    contextDrariLix.db,
                    "\u0417\u0430\u043f\u0440\u0435\u0442\u041f\u0435\u0447\u0430\u0442\u0438\u0427\u0435\u043a\u0430\u0418\u0437\u0420\u0435\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0438"
                )
            ) {
                printBuyerCheck = false
            }
        }
        if (document is OrderDocument) {
            if (AgentSettings.getBooleanSetting(
                    contextDrariLix.db,
                    "\u0417\u0430\u043f\u0440\u0435\u0442\u041f\u0435\u0447\u0430\u0442\u0438\u0427\u0435\u043a\u0430\u0418\u0437\u0417\u0430\u043a\u0430\u0437\u0430"
                )
            ) {
                printBuyerCheck = false
            }
        }
        if (document is BuyDocument55) {
            if (AgentSettings.getBooleanSetting(
                    contextDrariLix.db,
                    "\u0417\u0430\u043f\u0440\u0435\u0442\u041f\u0435\u0447\u0430\u0442\u0438\u0427\u0435\u043a\u0430\u0418\u0437\u041f\u043e\u043a\u0443\u043f\u043a\u0438"
                )
            ) {
                printBuyerCheck = false
            }
        }

        // The buyer-check row needs three things: a SaleOrderDocument must have an empty
        // idDocReason, the document must still be eligible after the setting checks, and the
        // caller's showBuyerCheck must be true.
        if ((document !is SaleOrderDocument || document.idDocReason.isEmpty())
            && printBuyerCheck && showBuyerCheck
        ) {
            // The row name embeds the document description, and the same string is the key for its
            // stored copy count below.
            val printBuyerCheckForm = contextDrariLix.context.getString(R.string.buyerCheck) + " (" + document.docInfo.Descr + ")"
            val item = FormsItem(printBuyerCheckForm)
            // чек покупателя печатается не более чем в одном экземпляре
            item.countMax = 1
            items.add(item)
            // Any stored count above zero is clamped to 1 to match countMax, so a stored 3 shows
            // as 1.
            val count =
                if (contextDrariLix.dbParams.getPrinterFormCopyCount(
                        document.headerTable.Id,
                        printBuyerCheckForm
                    ) <= 0
                ) 0 else 1
            counts.add(count)
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(i: Int): Any {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        val item = items[i]

        // Reuses the recycled row view when one is given; everything is rebound below because that
        // view may have shown another position.
        val view =
            view ?: LayoutInflater.from(contextDrariLix.context)
                .inflate(R.layout.print_dialog_item_54, parent, false)
        (view.findViewById(R.id.textName) as TextView).text =
            if (item.enable) item.name
            else item.name + view.context.resources.getString(R.string.printed)

        val button = view.findViewById(R.id.buttonUp) as Button
        updateButtonSize(button, this.counts[i], item.enable)
        // A new listener is attached on every bind and captures this position and button, so a
        // recycled view never keeps the previous row's listener.
        button.setOnClickListener(ballButtonListener(i, item, button))
        return view
    }

    private fun ballButtonListener(i: Int, item: FormsItem, button: Button) =
        View.OnClickListener {
            val printNumber = counts[i] + if (it != null) 1 else -1
            // A countMax of 0 or less means no limit; otherwise the new count must not exceed it.
            // With countMax 1, a click from 0 gives 1 and is kept, while the next click would give
            // 2 and only shows a toast.
            if (item.countMax <= 0 || printNumber <= item.countMax) {
                counts[i] = printNumber
                updateButtonSize(button, this.counts[i], item.enable)
                // Called only after an accepted change, so the owner sees every new count but no
                // rejected clicks.
                onChangeListener.invoke()
            } else
                Log.toast(
                    contextDrariLix.context,
                    "Количество печатных форм ограниначено " + item.countMax + " шт.!"
                )

        }

    /**
     * Shows the count with a short copies label and colours the button from the current theme:
     * primary colours for zero, secondary colours for any other count.
     */
    fun updateButtonSize(button: Button, printNumber: Int, enable: Boolean) {
        button.text = printNumber.toString() + " " + contextDrariLix.context.getString(R.string.copiesShort)

        val attrs = intArrayOf(
            R.attr.colorPrimary,
            R.attr.colorSecondary,
            R.attr.colorOnPrimary,
            R.attr.colorOnSecondary
        )

        // Indices into the TypedArray follow the attrs order: 0 is colorPrimary, 1 colorSecondary,
        // 2 colorOnPrimary and 3 colorOnSecondary; black is used when the theme does not set an
        // attribute.
        val a: TypedArray =
            contextDrariLix.context.theme.obtainStyledAttributes(attrs)

        if (printNumber == 0) {
            button.backgroundTintList = ColorStateList.valueOf(
                a.getColor(
                    0,
                    Color.BLACK
                )
            )
            button.setTextColor(a.getColor(2, Color.BLACK))
        } else {
            button.backgroundTintList = ColorStateList.valueOf(
                a.getColor(
                    1,
                    Color.BLACK
                )
            )

            button.setTextColor(a.getColor(3, Color.BLACK))
        }
        button.isEnabled = enable
        // Recycled only after the last getColor read, since the TypedArray must not be read once
        // recycled.
        a.recycle()

    }
}
