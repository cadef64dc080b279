/*
 * Builds the orders list screen in Compose and the data behind it, plus a few helpers that create
 * or look up Storage records. Orders holds the loaded array in saveable state, fills it once on
 * entry, and refills it whenever Globals.eventOrderStatusesChanged fires. On every resume it asks
 * Controller to update order statuses. The private Orders overload filters the array by completion
 * and renders OrderItem rows. getOrdersAndStatuses reads document reasons from the database, hides
 * duplicates, sorts them and pairs each one with its latest status.
 */
@file:JvmName("OrdersKt")
package androidx.navigation

import android.content.Context
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.os.Build
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.MetricAffectingSpan
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.launch
import ru.drarilix.common.Formatter
import ru.drarilix.catalog.app.orders.updateOrderStatuses
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.getClient
import ru.drarilix.catalog.app.orders.Orders.DocReasonAndStatus
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.ui.ThreeLineListItem
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.OrderStatus
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.saleorder.OrderDocumentParcelable

@JvmField
var _calculate: ImageVector? = null

@Composable
fun OrderItem(
    context: DrariLixContext,
    status: DocReasonAndStatus,
    function: (DocReasonAndStatus) -> Unit
) {
    val androidContext = LocalContext.current
    // The document date, formatted for the device, becomes the row's date line; the second line is
    // assembled below as styled text.
    val d = status.doc.internalProps.date
    val s = Log.formatDate(androidContext, d)
    val builder = AnnotatedString.Builder()
    val doc = status.doc
    val lenght = doc.goods.size
    // The item count is simply the size of the document's goods list, inserted into the
    // total_items format string.
    builder.append(stringResource(R.string.total_items, lenght))
    builder.append(", ")
    val sum = doc.internalProps.sum
    val formatSumWithoutCents = Formatter.formatSumWithoutCents(context, sum, true)
    builder.append(formatSumWithoutCents)
    // The debt part is added only when debt is strictly positive, so zero or negative debt leaves
    // just "count, sum". A positive debt appends ", " plus the debt message in the theme's error
    // color.
    if (doc.internalProps.debt > 0.0) {
        builder.append(", ")
        val error = MaterialTheme.colorScheme.error
        val spanStyle = SpanStyle(error)
        builder.withStyle(spanStyle) {
            val debt = doc.internalProps.debt
            val formatSumWithoutCents2 = Formatter.formatSumWithoutCents(context, debt, true)
            val debtMessage = stringResource(R.string.debt, formatSumWithoutCents2)
            append(debtMessage)
        }
    }
    val annotatedString = builder.toAnnotatedString()
    // A tap passes the whole DocReasonAndStatus, not just the document, to the caller's callback.
    val modifier = Modifier.clickable { function(status) }
    ThreeLineListItem(modifier, null, { Text(s) }, { Text(annotatedString) }, null)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Orders(
    contextDrariLix: DrariLixContext,
    key: Int,
    onNavigateBack: () -> Unit,
    onNavigate: (DocReasonAndStatus) -> Unit
) {
    val num = key.toString()
    // Saved state is keyed by the key argument's string form, so a different key starts again from
    // null. The row list stays empty until a load assigns an array.
    val state = rememberSaveable(num, key = num) { mutableStateOf<Array<DocReasonAndStatus>?>(null) }
    // With a constant key, this initial load runs once when the screen enters composition and is
    // not restarted by recomposition.
    LaunchedEffect(1) {
        state.value = getOrdersAndStatuses(contextDrariLix)
    }
    // Coroutines launched from this scope are cancelled when the screen leaves composition, which
    // stops pending reloads.
    val coroutineScope = rememberCoroutineScope()
    // Reloads the whole list whenever order statuses change: one listener, remembered (the emitter
    // keeps it weakly) and removed when the screen leaves.
    val onStatusesChanged: (Any?) -> Unit = remember(contextDrariLix, state) {
        { coroutineScope.launch { state.value = getOrdersAndStatuses(contextDrariLix) } }
    }
    // Keying on the remembered listener makes subscribe and unsubscribe use the same lambda
    // instance. If remember creates a new listener, the old one is unsubscribed before the new one
    // is added.
    DisposableEffect(onStatusesChanged) {
        Globals.eventOrderStatusesChanged.subscribe(onStatusesChanged)
        onDispose { Globals.eventOrderStatusesChanged.unsubscribe(onStatusesChanged) }
    }
    // With enterAlways, the top bar collapses as the list scrolls up and reappears on any downward
    // scroll, through the nestedScroll connection below.
    val topAppBarScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    val event = Lifecycle.Event.ON_RESUME
    // This runs on every ON_RESUME, including a return from an opened order, not only the first
    // time the screen appears.
    LifecycleEventEffect(event) {
        Controller.updateOrderStatuses(contextDrariLix)
    }
    val modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection)
    val color = MaterialTheme.colorScheme.surface
    val color2 = MaterialTheme.colorScheme.onSurface
    Scaffold(
        modifier = modifier,
        topBar = { TopBar(topAppBarScrollBehavior, onNavigateBack) },
        containerColor = color,
        contentColor = color2
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // The list is passed with excludedCompleted set to false, so the private overload
            // keeps only completed statuses.
            state.value?.let { Orders(contextDrariLix, it, false, onNavigate) }
        }
    }
}


@Composable
private fun Orders(
    contextDrariLix: DrariLixContext,
    orders: Array<DocReasonAndStatus>,
    excludedCompleted: Boolean,
    function: (DocReasonAndStatus) -> Unit
) {
    // Each list keeps its own scroll position
    val scrollStates = hashMapOf(false to rememberScrollState(), true to rememberScrollState())
    // Both keys are always in the map, so the lookup with !! cannot fail. Switching the flag swaps
    // to the other remembered scroll state.
    Column(
        Modifier.background(MaterialTheme.colorScheme.surface, RectangleShape)
            .verticalScroll(scrollStates[excludedCompleted]!!)
    ) {
        // Rows are kept where the completed flag differs from excludedCompleted. With false only
        // completed orders remain, and with true only uncompleted ones.
        orders.filter { it.status.isCompleted != excludedCompleted }.forEachIndexed { index, status ->
            if (index > 0) {
                // Indexes count rows after filtering, so a divider appears between rows and never
                // before the first one.
                Divider()
            }
            OrderItem(contextDrariLix, status, function)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(topAppBarScrollBehavior: TopAppBarScrollBehavior, function: () -> Unit) {
    TopAppBar(
        title = { Text(stringResource(R.string.orders)) },
        navigationIcon = {
            IconButton(onClick = function) {
                // The back arrow has no content description and only calls the supplied callback.
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
        },
        scrollBehavior = topAppBarScrollBehavior
    )
}

/**
 * The steps run in order: exclude the cart order, keep two document types, drop local copies that
 * were already sent, sort by date, then attach a status to each.
 */
internal suspend fun getOrdersAndStatuses(contextDrariLix: DrariLixContext): Array<DocReasonAndStatus> {
    val client = getClient(contextDrariLix)
    val dbModel = contextDrariLix.dbModel
    val document = (dbModel as ru.belrorex.database.DbModel).loadShoppingCartOrder()
    // When there is no shopping cart order, the number falls back to an empty string.
    val number: Any = if (document != null) (document as OrderDocumentParcelable).Number else ""
    val contract = Contract(contextDrariLix.dbParams, contextDrariLix.db, "", "", "", "")
    val all = DocReason.getAll(
        contextDrariLix, null, client, contract, Firm(contextDrariLix.dbParams, contextDrariLix.db, "", ""), null
    )
    // The shopping cart order itself is not listed
    val orders = all.filter { reason ->
        reason.Id != "DrariLixInternalId_14_$number" && arrayOf(12, 14).contains(reason.internalProps.docType)
    }
    // Orders whose Id lacks the DrariLixInternalId_ prefix are the sent ones. Their uniqueIds are
    // collected so that local copies can be matched.
    val sentOrders = orders.filter { !it.Id.startsWith("DrariLixInternalId_") }
    val uniqueIds = sentOrders.map { it.internalProps.uniqueId }
    // Empty uniqueIds are dropped, so the set never contains "". A local order with an empty
    // uniqueId is therefore never hidden.
    val nonEmptyIds = uniqueIds.filter { it.length > 0 }
    val sentUniqueIds = nonEmptyIds.toHashSet()
    // A local order is hidden once its sent copy is present
    val visibleOrders = orders.filterNot {
        it.Id.startsWith("DrariLixInternalId_") && sentUniqueIds.contains(it.internalProps.uniqueId)
    }
    // Newest dates come first. sortedWith is stable, so orders with equal dates keep their
    // filtered order.
    val sorted = visibleOrders.toTypedArray().sortedWith(compareByDescending<DocReason> { it.internalProps.date })
    return sorted.map { reason ->
        val status: OrderStatus
        // Local orders, with the prefixed Id, get their status from Controller. Sent orders read
        // it from the OrderStatuses table.
        if (reason.Id.startsWith("DrariLixInternalId_")) {
            status = Controller.getSendingOrderStatus(contextDrariLix, reason)
        } else {
            val s = reason.Id
            val db = contextDrariLix.db
            // The order Id is bound as a parameter. ORDER BY Sort DESC with LIMIT 1 returns only
            // the status row with the highest Sort for that order.
            val cursor = db.rawQuery(
                "\n                SELECT ID, Descr, Info, Link, Time, Sort, Completed\n                FROM OrderStatuses\n                WHERE [Order] = ?\n                ORDER BY [Sort] DESC\n                LIMIT 1\n            ",
                arrayOf(s)
            )
            // use closes the cursor after the row is read, even if reading throws.
            status = cursor.use {
                if (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val descr = cursor.getString(1)
                    val info = cursor.getString(2)
                    val link = cursor.getString(3)
                    val date = Log.ServerDateToDateTime(cursor.getString(4))
                    val sort = cursor.getInt(5)
                    // Any nonzero value in Completed counts as completed; 0 means not completed.
                    val completed = cursor.getInt(6) != 0
                    OrderStatus(contextDrariLix.dbParams, contextDrariLix.db, id, descr, s, info, link, date, sort, completed)
                } else {
                    // An order with no status row gets an OrderStatus built only from dbParams and
                    // db.
                    OrderStatus(contextDrariLix.dbParams, db)
                }
            }
        }
        DocReasonAndStatus(reason, status)
    }.toTypedArray()
}



/**
 * The result has an empty id and uses the contractAuto string resource as its description. load
 * falls back to it for unknown ids.
 */
fun getAuto(contextDrariLix: DrariLixContext): Storage {
    val context = contextDrariLix.context
    val _resId = context.getString(R.string.contractAuto)
    return Storage(contextDrariLix.dbParams, contextDrariLix.db, "", _resId)
}


/**
 * Both id and description are empty strings.
 */
fun getEmpty(dbParams: DatabaseParams, db: SQLiteDatabase): Storage {
    return Storage(dbParams, db, "", "")
}

fun load(
    dbParams: DatabaseParams,
    db: SQLiteDatabase,
    id: String
): Storage {
    // The shared Globals.context is wrapped in a new DrariLixContext together with the given
    // dbParams and db, and the work is delegated to the id-first overload.
    val context = Globals.context
    val drariLixContext = DrariLixContext(context, dbParams, db)
    return load(id, drariLixContext)
}


fun load(
    id: String,
    contextDrariLix: DrariLixContext
): Storage {
    val storage: Storage
    val arguments = arrayOf(id)
    val readableDatabase = contextDrariLix.db
    val cursor = readableDatabase.rawQuery("SELECT DESCR FROM Storages WHERE ID=?", arguments)
    // When the id is found, its DESCR column becomes the description. An unknown id, for example
    // "X", returns the auto storage with an empty id rather than "X".
    if (cursor.moveToNext()) {
        storage = Storage(contextDrariLix.dbParams, readableDatabase, id, cursor.getString(0))
    } else {
        storage = getAuto(contextDrariLix)
    }
    cursor.close()
    return storage
}


