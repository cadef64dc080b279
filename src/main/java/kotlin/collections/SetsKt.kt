/*
 * Renders the screen that lists seller databases, and holds standalone helpers for sales
 * documents. MySellers reads counterUpdate from the main state and keeps a saveable
 * MySellers.State built from getDatabasesList. catalogGroups then shows either the empty hint or
 * Databases, which draws one MySellerItem per entry and sends its taps to select and delete
 * actions. The other top-level functions do not depend on each other: they merge JSON service
 * lists, build group filters, look for unsent rows, compare scanned labels with ordered
 * quantities, apply a client minimum sum, turn internal reason ids into ExtIds, and read or write
 * document members by reflection.
 */
@file:JvmName("MySellersKt")
package kotlin.collections

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.text.TextUtils
import androidx.collection.ArraySet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.huawei.hms.push.AgentSettings
import java.util.Locale
import kotlin.math.roundToInt
import ru.drarilix.common.Log
import org.json.JSONArray
import org.json.JSONObject
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.profile.AddSellerButton
import ru.drarilix.catalog.app.profile.BackButton
import ru.drarilix.catalog.app.profile.MySellerItem
import ru.drarilix.catalog.app.profile.MySellers
import ru.drarilix.catalog.app.profile.MySellersDbState
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.catalog.app.profile.MySellersDatabaseAction
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DocUtil
import ru.drarilix.multiversion.documents.GoodRow
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument
import ru.drarilix.multiversion.documents.Warning
import ru.belrorex.database.Metadata

@JvmField
var _contentPaste: ImageVector? = null

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MySellers(router: Router, stateMain: MutableState<Any?>) {
    val context = LocalContext.current
    // stateMain must hold a Controller.MainState, or this cast throws ClassCastException.
    val ver = (stateMain.value as Controller.MainState).counterUpdate
    // The counter is passed both as input and as key, so a changed counterUpdate drops the saved
    // state and reloads the list from getDatabasesList. The selection starts as null.
    val state = rememberSaveable(ver.toString(), key = ver.toString()) {
        mutableStateOf(MySellers.State(null, getDatabasesList()))
    }
    val shoppingCart = Controller.LocalShoppingCart.current
    // The same scroll behavior goes to the Scaffold's nestedScroll and to TopBar, so scrolling the
    // list moves the app bar.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { TopBar(scrollBehavior, router) },
        floatingActionButton = { AddSellerButton(router) },
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        Box(Modifier.padding(it)) { catalogGroups(state, context, stateMain, router, shoppingCart) }
    }
}

/** The connected sellers, or the hint that there are none; a tap selects a seller, the icon deletes its database. */
@Composable
private fun catalogGroups(
    state: MutableState<MySellers.State>,
    context: Context,
    stateMain: MutableState<Any?>,
    router: Router,
    shoppingCart: MutableState<ShoppingCart>,
) {
    // The cast is unchecked and relies on the same MainState assumption as MySellers.
    @Suppress("UNCHECKED_CAST")
    val main = stateMain as MutableState<Controller.MainState>
    // With no databases, only the hint is shown and no actions are created.
    if (state.value.databases.isEmpty()) {
        CreateDatabaseMessage()
        return
    }
    // The two actions differ only in the last argument: 0 for the one bound to select and 1 for
    // the one bound to delete. Each is called with the tapped entry's dbParams string.
    val select = MySellersDatabaseAction(context, main, shoppingCart, state, 0)
    val delete = MySellersDatabaseAction(context, main, shoppingCart, state, 1)
    // The delete action is passed as onUpdate, which Databases wires to the item's icon; the
    // select action is passed as onSelect.
    Databases(context, state.value.databases, main.value.counterUpdate, router,
        { delete(it.dbParams.toString()) }, { select(it.dbParams.toString()) })
}

/**
 * Merges the "services" arrays of two JSON objects into one.
 */
fun mergeServices(a: String, b: String): String {
    // Equal inputs come back unchanged without being parsed, even when both are empty.
    if (a == b) return a

    // The HashSet drops duplicate services but does not keep their order. For example, ["x","y"]
    // and ["y","z"] give x, y and z in any order.
    val merged = HashSet<String>()
    // Empty input is skipped. Non-empty input without a "services" array makes getJSONArray throw
    // JSONException.
    if (!TextUtils.isEmpty(a)) {
        val jsonObjectA = JSONObject(a)
        val servicesA = jsonObjectA.getJSONArray("services")
        for (i in 0 until servicesA.length()) {
            merged.add(servicesA.getString(i))
        }
    }
    if (!TextUtils.isEmpty(b)) {
        val jsonObjectB = JSONObject(b)
        val servicesB = jsonObjectB.getJSONArray("services")
        for (i in 0 until servicesB.length()) {
            merged.add(servicesB.getString(i))
        }
    }
    // When neither side has any service, the result is "" rather than an object with an empty
    // array.
    if (merged.isEmpty()) return ""

    val result = JSONObject()
    val sa = JSONArray()
    for (service in merged.iterator()) {
        sa.put(service)
    }
    result.put("services", sa)
    return result.toString()
}

@Composable
internal fun CreateDatabaseMessage() {
    // Fills the screen and centers the hint text both ways.
    Box(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.no_sellers),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
internal fun Databases(
    context: Context,
    databases: Map<String, MySellersDbState>,
    counterUpdate: Int,
    router: Router,
    onUpdate: (MySellersDbState) -> Unit,
    onSelect: (MySellersDbState) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(8.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Items appear in the map's iteration order, which for the LinkedHashMap from
        // getDatabasesList is the order of the stored databases.
        for (state in databases.values) {
            // MySellerItem receives the select callback before the update callback.
            MySellerItem(context, state, counterUpdate, router, { onSelect(state) }, { onUpdate(state) })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBar(scrollBehavior: TopAppBarScrollBehavior, router: Router) {
    // The back button sits in the navigation slot. The shared scrollBehavior lets the bar collapse
    // as the content scrolls.
    TopAppBar(
        title = { Text(stringResource(R.string.my_sellers)) },
        navigationIcon = { BackButton(router) },
        scrollBehavior = scrollBehavior,
    )
}

/**
 * Adds keys to currentFilters without clearing it first. Each key is filter followed by a selected
 * value, kept only if allGroups has it. For example, filter "brand:", selected ["A","B"] and
 * allGroups {"brand:A"} add only "brand:A".
 */
fun addIntersectedFilters(
    filter: String,
    allGroups: Set<String>,
    selectedFilters: List<String>,
    currentFilters: ArraySet<String>
) {
    // No selection means no restriction, so every group is added.
    if (selectedFilters.isEmpty()) {
        currentFilters.addAll(allGroups)
        return
    }
    for (i in 0 until selectedFilters.size) {
        val k = "${filter}${selectedFilters[i]}"
        if (allGroups.contains(k)) {
            currentFilters.add(k)
        }
    }
}

/**
 * Returns false if any listed header table has a row with Sent=0 and ID>0, or if ClientsGPS holds
 * any row at all. dbParams is not read.
 */
fun allDocsSent(dbParams: DatabaseParams, db: SQLiteDatabase, docInfos: Array<DocInfo>): Boolean {
    var sentServInfo = true
    val sb = StringBuilder()
    for (i in docInfos.indices) {
        val info = docInfos[i]
        // The separator goes only between SELECTs. With two infos the query becomes SELECT 'A'
        // FROM T1 WHERE ... UNION ALL SELECT 'B' FROM T2 WHERE ...
        if (sb.isNotEmpty()) sb.append("\nUNION ALL\n")
        sb.append("\n")
        sb.append("SELECT '${info.DocClass.name}'\n")
        sb.append("FROM ${info.HeaderTable.Name}\n")
        sb.append("WHERE Sent=0 AND ID>0\n")
    }

    // unsent documents
    var cur = db.rawQuery(sb.toString(), null)
    // Only the presence of a first row matters; the selected class names are not read.
    if (cur.moveToNext()) {
        sentServInfo = false
    }
    cur.close()

    // unsent GPS records
    cur = db.rawQuery("SELECT * FROM ClientsGPS", null)
    if (cur.moveToNext()) {
        sentServInfo = false
    }
    cur.close()
    return sentServInfo
}


/**
 * Compares the labels scanned per row (series) with the ordered count plus bonus. Rows whose good
 * is NotMarkable are skipped.
 */
public fun checkLabels(drarilixContext: DrariLixContext, rows: Collection<GoodRow>): DocUtil.CheckLabelsResult {
    // When AgentSettings.isUseMarks is false for this database, the result has no message and all
    // flags are false.
    if (!AgentSettings.isUseMarks(drarilixContext.db)) return DocUtil.CheckLabelsResult(null, false, false, false)

    var needToScan = 0
    var needToScanAmount = 0
    var scannedTooMuch = 0
    var scannedTooMuchAmount = 0
    var scannedOptionally = 0
    var scannedOptionallyAmount = 0

    for (row in rows) {
        if (row.good.internalProps.isMarkable == Good.Markable.NotMarkable) continue

        // The expected label count is count plus bonus, rounded. For example, 2.4 + 1 = 3.4 rounds
        // to 3, so 5 scanned series are 2 too many, and 1 scanned series on a Markable good is 2
        // missing.
        val orderBonus = (row.count + row.bonus).roundToInt()
        if (row.series.size > orderBonus) {
            scannedTooMuch++
            scannedTooMuchAmount += row.series.size - orderBonus
        }
        // A shortfall is counted only for Markable and MarkableOptional goods. Any other value
        // falls through both branches.
        if (row.series.size < orderBonus) {
            when {
                row.good.internalProps.isMarkable == Good.Markable.Markable -> {
                    needToScan++
                    needToScanAmount += orderBonus - row.series.size
                }
                row.good.internalProps.isMarkable == Good.Markable.MarkableOptional -> {
                    scannedOptionally++
                    scannedOptionallyAmount += orderBonus - row.series.size
                }
            }
        }
    }

    // Only one message is returned, by priority: missing required labels (first flag), then extra
    // labels (third flag), then missing optional labels (second flag). Each message shows the
    // total labels and the number of rows.
    return when {
        needToScan > 0 -> DocUtil.CheckLabelsResult(
            "Не отсканированы метки ($needToScanAmount) по маркируемым товарам ($needToScan)",
            true, false, false
        )
        scannedTooMuch > 0 -> DocUtil.CheckLabelsResult(
            "Отсканированы лишние метки ($scannedTooMuchAmount) по маркируемым товарам ($scannedTooMuch)",
            false, false, true
        )
        scannedOptionally > 0 -> DocUtil.CheckLabelsResult(
            "Не отсканированы метки ($scannedOptionallyAmount) по маркируемым товарам ($scannedOptionally)",
            false, true, false
        )
        else -> DocUtil.CheckLabelsResult(null, false, false, false)
    }
}

public fun checkMinDocSum(
    contextDrariLix: DrariLixContext,
    client: Client,
    docSum: Double,
    nameMinSum: String
): Array<Warning> {
    // A void client never gets a minimum-sum warning.
    if (client.isVoid) return emptyArray()
    val minDocSum = client.getMinDocSumma(nameMinSum)
    // A minimum of zero or less means there is no limit, and a sum equal to the minimum passes.
    // For example, a minimum of 1000 and a sum of 999.5 give one warning.
    if (minDocSum <= 0 || docSum >= minDocSum) return emptyArray()

    // The message template is filled with the minimum, formatted in the context's locale and
    // currency.
    val text = contextDrariLix.context.getString(R.string.msgMinSumRestriction)
        .format(Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, minDocSum, true, true))
    return arrayOf(Warning(text, true, true, true))
}

/**
 * Splits on newlines and drops lines that are empty or whitespace-only, but does not trim the
 * lines it keeps. For example, "a\n\n b\n" gives ["a", " b"], and null gives an empty array.
 */
fun labelsFromDocTableString(s: String?): Array<String> {
    return s?.let {
        it.split('\n').filter { it.isNotBlank() }.toTypedArray()
    } ?: arrayOf()
}

/**
 * Replaces internal document reason ids with the ExtId of the referenced record before sending.
 */
@Throws(MessageException::class)
public fun convertDocReasonIdOnSend(drarilixContext: DrariLixContext, strSource: String?, mt: Metadata): String {
    val strCorrect = StringBuilder()
    val source = DocReasons.load(strSource ?: "", drarilixContext)
    for (i in 0 until source.docReasons.size) {
        val reason = source.getDocReason(i)
        if (strCorrect.isNotEmpty()) strCorrect.append('\u001f')
        val reasonId = reason.Id
        // Ids without the internal prefix are already external and are copied as they are.
        if (!reasonId.startsWith("DrariLixInternalId_")) {
            strCorrect.append(reason.Id)
            continue
        }
        // internal id format: DrariLixInternalId_<table id>_<record id>
        val parts = reasonId.split("_")
        // Example: "DrariLixInternalId_5_42" means table Id 5, record ID 42. Any other part count
        // keeps the id as is; non-numeric parts make toInt throw.
        val id = parts.let {
            if (it.size == 3) Pair(it[1].toInt(), it[2].toInt()) else null
        }
        if (id == null) {
            strCorrect.append(reason.Id)
            continue
        }
        var idTable: String? = null
        // Finds the table name whose metadata Id matches the first number. If no table matches,
        // the original id is kept.
        for (table in mt.Tables.values) {
            if (table.Id == id.first) {
                idTable = table.Name
                break
            }
        }
        if (idTable == null) {
            strCorrect.append(reason.Id)
            continue
        }

        var extId = ""
        // A missing record or an empty ExtId aborts the whole conversion with a MessageException
        // naming the reason's Descr.
        val cursor = drarilixContext.db.rawQuery("SELECT ExtId FROM $idTable WHERE ID=${id.second}", null)
        if (cursor.moveToNext()) extId = cursor.getString(0)
        cursor.close()
        if (extId.isEmpty()) {
            val errorMsg = Globals.context.getString(R.string.msgDocReasonMustBeSentBeforePKO)
                .format(reason.Descr)
            throw MessageException(errorMsg)
        }
        strCorrect.append(extId)
    }
    return strCorrect.toString()
}


/**
 * For a card payment, the card text is appended after a single space.
 */
public fun formatPayment(context: Context, paymentType: PaymentType, bankCard: String): String = when (paymentType) {
    is PaymentTypeCash -> context.getString(R.string.paymentTypeCash)
    is PaymentTypeCard ->
        context.getString(R.string.paymentTypeBankCard) + " " + bankCard
    // PaymentTypeEmpty (PaymentType is an open Java class, so the branch covers any other kind too)
    else -> context.getString(R.string.paymentTypeNone)
}

fun getDatabasesList(): LinkedHashMap<String, MySellersDbState> {
    val allDatabases = DatabaseParams.allDatabasePreferences
    // If the stored value cannot be read, the catch leaves the name as "", for example when
    // getString hits a value of another type.
    val preferences = Globals.context.getSharedPreferences("Global", 0)
    var currentName: String? = ""
    try {
        currentName = preferences.getString("CurrentDatabaseName", "")
    } catch (e: Exception) {
    }
    // without a saved current database the first one is treated as current
    val current = currentName!!.ifEmpty { null } ?: allDatabases.firstOrNull()?.toString() ?: ""
    val databases = DatabaseParams.allDatabasePreferences
    // Entries are keyed by the database's string form, so entries with equal strings collapse to
    // the last one. An entry is marked current only when its string equals the chosen name; if the
    // saved name matches no entry, none is current.
    return databases.associateTo(LinkedHashMap()) {
        it.toString() to MySellersDbState(it, it.toString() == current, false, "", null)
    }
}

/**
 * Reads a public field (case-insensitive) or a getter of the document.
 */
fun getDocumentField(doc: Any, fieldName: String): Any? {
    // An empty name yields null before any reflection is done.
    if (fieldName.isEmpty()) return null
    val docClass = doc::class.java
    // Class.fields covers public fields, inherited ones included. The names are compared after
    // lowercasing both in the default locale.
    val field = docClass.fields.firstOrNull { it.name.lowercase(Locale.getDefault()) == fieldName.lowercase(Locale.getDefault()) }
    if (field != null) {
        // A field that cannot be read yields null, the same result as a field holding null.
        return runCatching { field.get(doc) }.getOrNull()
    }
    return runCatching {
        // The getter name uses fieldName exactly as given, so "Sum" finds getSum, while "sum"
        // looks for getsum. Any failure returns null.
        val getter = docClass.getMethod("get$fieldName")
        getter.invoke(doc)
    }.getOrNull()
}




/**
 * Writes the form answer into a public field (case-insensitive) or a setter of the document.
 */
fun setDocumentField(doc: DrariLixDocument, value: String?) {
    val fieldName = "FormAnswer"
    if (fieldName.isEmpty()) return
    val docClass = doc::class.java
    // A field match ends the function even when setting it fails, so the setter is then never
    // tried.
    val field = docClass.fields.firstOrNull { it.name.lowercase(Locale.getDefault()) == fieldName.lowercase(Locale.getDefault()) }
    if (field != null) {
        runCatching { field.set(doc, value) }
        return
    }
    runCatching {
        // The setter must take exactly one String parameter. A missing setter or an exception
        // inside it is silently ignored.
        val setter = docClass.getMethod("set$fieldName", String::class.java)
        setter.invoke(doc, value)
    }
}

