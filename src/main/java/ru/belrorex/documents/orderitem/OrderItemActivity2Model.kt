/*
 * Holds the state of one order line's edit screen, filled once in init from the launching Intent's
 * extras. From those extras it loads the firm, client, good, unit, storage, price type and
 * discount, and it reads the screen flags. Values the screen may change are kept in LiveData
 * fields, so observers see each update. getPlan evaluates the plan expression, with the client
 * rest bound as a variable, and formats the result as a good count. getRest caches the stock rest
 * for the storage last queried, and onCleared closes the expression evaluator that getPlan uses.
 */
package ru.belrorex.documents.orderitem


import com.huawei.hms.push.AgentSettings
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext

class OrderItemActivity2Model(val contextDrarilix: DrariLixContext, intent: Intent): ViewModel() {

    /**
     * Reused by every getPlan call; it holds resources that onCleared closes, so it must not be
     * used after the ViewModel is cleared.
     */
    private val planCalculator = ExpressionEvaluator(contextDrarilix.context)
    /**
     * Cache for getRest. It starts with no storage and a zero rest, so if storage.value is still
     * null, the first call returns this zero rest without a query.
     */
    private val restHolder = RestHolder(storage = null, rest = Countable(0.0))

    /**
     * Mutable data class that serves as the cache key (storage) and the cached value (rest).
     */
    private data class RestHolder(var storage: Storage?, var rest: GoodRest)

    val good: Good
    val unit = MutableLiveData<GoodUnit?>()
    val storage = MutableLiveData<Storage?>()
    val firm: Firm
    val count = MutableLiveData<Double>()
    val isCountError = MutableLiveData<Any?>()
    val bonus = MutableLiveData<Double>()
    /**
     * Null means the CLIENT_REST extra was absent, which is different from a known rest of zero;
     * getPlan relies on this.
     */
    val clientRest = MutableLiveData<Double?>()
    val clientFacing = MutableLiveData<Double?>()
    val client: Client

    val planExpr: String
    val idDoc: String
    val idTable: Int
    val history: String

    val priceType = MutableLiveData<PriceType?>()
    val priceBase = MutableLiveData<Double>()
    val discount = MutableLiveData<Discount?>()
    /**
     * Mark codes from the SERIES extra; SeriesRowAdapter reads them by position, one row per
     * element.
     */
    val labels = MutableLiveData<Array<String>?>(intent.getStringArrayExtra("SERIES"))
    val otherLabels = MutableLiveData<Array<String>?>(intent.getStringArrayExtra("OTHER_LABELS"))

    val requisites = MutableLiveData<String?>()

    val isShowZeroCount:     Boolean
    val isEditable:          Boolean
    val isStorageEditable:   Boolean
    val isStorageInTable:    Boolean
    val isPriceEditable:     Boolean
    val isTypePriceEditable: Boolean
    val isDiscountEditable:  Boolean
    val isCheckClientRest:   Boolean
    val isUseSeries:         Boolean
    val isUseStorage:        Boolean
    val isUseClientRest:     Boolean
    val isUseFacing:         Boolean
    val isUseHistoryPlan:    Boolean
    val isUseRest:           Boolean
    val isUseBonus:          Boolean
    val isUseDiscount:       Boolean

    /**
     * Uses the agent setting when it is non-blank; an empty or blank setting falls back to the
     * resource string. The next two labels follow the same rule.
     */
    val labelBonus = with(contextDrarilix) {
        AgentSettings.getRight(db, "НаименованиеПоляБонус", "").takeIf { it!!.isNotBlank() } ?: context.getString(R.string.labelBonus)
    }
    val labelClientRest = with(contextDrarilix) {
        AgentSettings.getRight(db, "НаименованиеПоляОстаток", "").takeIf { it!!.isNotBlank() } ?: context.getString(R.string.labelRest)
    }
    val labelClientFacing = with(contextDrarilix) {
        AgentSettings.getRight(db, "НаименованиеПоляФэйсинг", "").takeIf { it!!.isNotBlank() } ?: context.getString(R.string.labelFacing)
    }

    init {

        // A missing FIRM extra passes an empty id to Firm.load instead of skipping the load.
        firm              = Firm.load(intent.getStringExtra("FIRM") ?: "", contextDrarilix)
        planExpr          = intent.getStringExtra("PLAN") ?: ""
        idDoc             = intent.getStringExtra("ID_DOC") ?: ""
        // -1 marks an absent table id.
        idTable           = intent.getIntExtra("TABLE_ID", -1)
        history           = intent.getStringExtra("HISTORY") ?: ""
        // An absent REQUISITES extra becomes an empty string, not null.
        requisites.value  = if (intent.hasExtra("REQUISITES")) intent.getStringExtra("REQUISITES") else ""
        isShowZeroCount   = intent.getBooleanExtra("SHOW_ZERO_COUNT", false)
        // Defaults differ: editing, price, price type, discount and most usage flags default to
        // true, while storage editing, the client rest check, series and storage use default to
        // false.
        isEditable        = intent.getBooleanExtra("EDITABLE", true)
        isStorageEditable = intent.getBooleanExtra("STORAGE_EDITABLE", false)
        isStorageInTable  = intent.getBooleanExtra("STORAGE_IN_TABLE", false)
        isPriceEditable   = intent.getBooleanExtra("PRICE_EDITABLE", true)
        isTypePriceEditable = intent.getBooleanExtra("TYPE_PRICE_EDITABLE", true)
        isDiscountEditable = intent.getBooleanExtra("DISCOUNT_EDITABLE", true)
        isCheckClientRest = intent.getBooleanExtra("CHECK_CLIENT_REST", false)
        isUseSeries = intent.getBooleanExtra("USE_SERIES", false)
        isUseStorage = intent.getBooleanExtra("USE_STORAGE", false)
        isUseClientRest = intent.getBooleanExtra("USE_CLIENT_REST", true)
        isUseFacing = intent.getBooleanExtra("USE_CLIENT_FACING", true)
        isUseHistoryPlan = intent.getBooleanExtra("USE_HISTORY_PLAN", true)
        isUseRest = intent.getBooleanExtra("USE_REST", true)
        isUseBonus = intent.getBooleanExtra("USE_BONUS", true)
        // There is no flag for the discount; it is in use whenever a DISCOUNT_ID extra is present,
        // even if its value is empty.
        isUseDiscount = intent.hasExtra("DISCOUNT_ID")

        // Without CLIENT_ID, a new Client is built from the database parameters instead of being
        // loaded.
        client = intent.getStringExtra("CLIENT_ID")?.let { clientId ->
            Client.load(contextDrarilix.dbParams, contextDrarilix.db, clientId)
        } ?: Client(contextDrarilix.dbParams, contextDrarilix.db)

        // Assigned before the unit is loaded, because the unit lookup needs good.Id.
        good = intent.getStringExtra("GOOD")?.let { goodId ->
            Good.load(goodId, contextDrarilix)
        } ?: Good.getEmpty(contextDrarilix)

        unit.value = GoodUnit.load(contextDrarilix, good.Id, intent.getStringExtra("UNIT_ID") ?: "")
        storage.value = Storage.load(intent.getStringExtra("STORAGE_ID") ?: "", contextDrarilix)

        count.value      = intent.getDoubleExtra("COUNT", 0.0)
        bonus.value      = intent.getDoubleExtra("BONUS", 0.0)
        // Presence is checked first so that an absent extra stays null instead of defaulting to
        // 0.0; the facing value is handled the same way.
        clientRest.value = if (intent.hasExtra("CLIENT_REST")) intent.getDoubleExtra("CLIENT_REST", 0.0) else null
        clientFacing.value = if (intent.hasExtra("CLIENT_FACING")) intent.getDoubleExtra("CLIENT_FACING", 0.0) else null

        priceType.value = PriceType.load(intent.getStringExtra("PRICE_TYPE_ID") ?: "", contextDrarilix)
        priceBase.value = intent.getDoubleExtra("BASE_PRICE", 0.0)

        discount.value = Discount.load(intent.getStringExtra("DISCOUNT_ID") ?: "", contextDrarilix)

    }

    /**
     * Returns an empty string when there is no expression or no unit. It returns a question-mark
     * placeholder when the expression needs the unknown client rest. Otherwise it evaluates the
     * expression, parses it with '.' as the decimal point, clamps the result at zero, rounds it
     * for goods without fractional counts, and formats it. For example, "-3" gives 0, and "2.6"
     * for a non-fractional good gives 3.
     */
    internal fun getPlan(): String {
        if (planExpr.isBlank()) return ""
        if (unit.value == null) return ""
        if (clientRest.value == null && planExpr.contains("КонОстаток")) return contextDrarilix.context.getString(R.string.rest)+" ?"
        // Reached with a null rest only when the expression does not reference the variable, so
        // substituting 0.0 cannot change the result.
        planCalculator.setVariable("Rest", "КонОстаток", clientRest.value ?: 0.0)
        return try {
            val planExpr = planCalculator.evaluate(planExpr)
            (DecimalFormat().run {
                isGroupingUsed = false
                // The separator is fixed to '.' so parsing does not depend on the device locale.
                decimalFormatSymbols = DecimalFormatSymbols().apply { decimalSeparator = '.' }
                maximumFractionDigits = 5
                minimumFractionDigits = 0
                parse(planExpr)?.toDouble()
            } ?: 0.0).let {
                // A negative plan is shown as zero.
                maxOf(0.0, it)
            }.let {
                // roundToInt rounds half up, so 2.5 becomes 3.
                if (!good.internalProps.fract) it.roundToInt().toDouble() else it
            }.let {
                // Formats the value as a base count without the unit name, showing it in packs
                // when the database parameters ask for that.
                Formatter.formatGoodBaseCount(
                    baseCount = it,
                    good = good,
                    unit = unit.value,
                    withUnit = false,
                    withBase = true,
                    asPacks = contextDrarilix.dbParams.showRestAsUpSht(),
                )
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Compares the selected storage with the cached one using Storage equality and queries the
     * database only when they differ.
     */
    internal fun getRest(): GoodRest {
        // The rest is reloaded only when the selected storage has changed
        if (restHolder.storage != storage.value) {
            // With no selection, a fresh Storage object stands in for the query.
            val storage = (storage.value ?: Storage(contextDrarilix.dbParams, contextDrarilix.db))
            restHolder.rest = contextDrarilix.dbModel.getRest(
                good = good,
                storage = storage,
                firm = firm.takeIf { AgentSettings.isUseFirmInRests(contextDrarilix.db) },
                idDoc = idDoc,
                isStorageInTable = isStorageInTable,
            )
            restHolder.storage = storage
        }
        return restHolder.rest
    }

    /**
     * Releases the evaluator when the ViewModel is destroyed.
     */
    override fun onCleared() {
        planCalculator.close()
    }

}
