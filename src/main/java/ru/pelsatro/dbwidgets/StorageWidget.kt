/*
 * A dropdown field for choosing a storage. When the list opens, onBeforeValueClick reads all
 * storages through allStorages, drops defaultStorage and may put an auto entry first. If a good
 * and unit are set, it pairs each storage with its formatted rest for that good. firm, good, unit
 * and idCurDoc must be set before the list opens for rests to show. The clear button selects an
 * empty-Id storage and notifies the listener.
 */
package ru.pelsatro.dbwidgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter

import okhttp3.RequestBody

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.widgets.ObjectWithComment
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.app.MenuItemsAdapter

class StorageWidget : OutlinedComboBoxWidget {
    var defaultStorage: Storage? = null
    var showAutoStorage = false
    /**
     * Recomputed on every read: it runs the query again, removes entries equal to defaultStorage
     * and, with showAutoStorage, puts an entry with an empty Id and the contractAuto label first.
     * Example: rows A, B, C with defaultStorage B give [auto, A, C].
     */
    private val allStorages: List<Storage>
        get() {
            val params = Globals.CurrentDatabase!!
            val database = Globals.CurrentDatabase!!.Database!!
            var storages: MutableList<Storage> = ArrayList()
            val sql = database.rawQuery("SELECT ID,DESCR FROM Storages", null)
            while (sql.moveToNext()) {
                storages.add(Storage(params, database, sql.getString(0), sql.getString(1)))
            }
            sql.close()

            if (defaultStorage != null) {
                storages = storages.filter { it != defaultStorage }.toMutableList()
            }
            if (showAutoStorage) {
                storages.addAll(0, listOf(Storage(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, "", Globals.context.getString(R.string.contractAuto))))
            }
            return storages.toList()
        }

    var firm: Firm? = null
    var good: Good? = null
    var unit: GoodUnit? = null
    var idCurDoc: String? = null

    constructor(context: Context?) : super(context!!)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun init(context: Context, attrs: AttributeSet?) {
        super.init(context, attrs)
        // Reset before the attributes are read, so without attrs the auto entry stays off.
        showAutoStorage = false
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, ru.drarilix.resources.R.styleable.DrariLix)
            // Index 34 of the DrariLix styleable. The flag stays false when the attribute is absent.
            showAutoStorage = a.getBoolean(34, false)
            a.recycle()
        }
        bindingLayout.buttonFieldClear.setOnClickListener {
            setDefaultValue()
        }
    }

    override fun onBeforeValueClick() {
        // Copied to locals so Kotlin can smart-cast them to non-null, which it cannot do for
        // mutable properties.
        val good = this.good
        val unit = this.unit
        val adapter: ArrayAdapter<*> = if (good != null && !good.isVoid && unit != null && !unit.isVoid) {
            val allStorages = allStorages
            val sample = Globals.CurrentDatabase!!.showRestAsUpSht()
            val dbModel = DrariLixContext(context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).dbModel
            val idRests = dbModel.getRests(good, firm, idCurDoc ?: "")
            MenuItemsAdapter(context, allStorages
                    .map { i: Storage ->
                        val stock: GoodRest = if (i.isAutoselect()) GoodRest.sum(idRests.values) else idRests[i.Id] ?: Countable(0.0)
                        ObjectWithComment(i, ru.drarilix.common.Formatter.formatGoodBaseCount(context,
                                stock, good, unit, true, true, sample
                        ))
                    }
                    .toTypedArray()
            )
        } else {
            val allStorages = allStorages
            // Without a usable good and unit, each row shows only the Storage's toString and no
            // rest.
            ArrayAdapter(context, android.R.layout.select_dialog_singlechoice, allStorages)
        }
        itemsAdapter = adapter
    }

    /** The clear button: the empty storage (the auto entry's Id), then the listener is told. */
    private fun setDefaultValue() {
        set(Storage(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, "", ""))
        listenerSelect?.onSelected(this)
    }

    /**
     * A selection that is not a Storage makes this cast throw.
     */
    override fun get(): Storage? {
        return selected as Storage?
    }
}
