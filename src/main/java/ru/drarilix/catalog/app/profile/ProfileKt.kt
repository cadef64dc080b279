/*
 * Draws the profile screen, plus helpers for time checks, GPS scheduling and text ranges. Profile
 * keeps one Profile.State in rememberSaveable, and ProfileStateInit rebuilds it whenever
 * counterUpdate changes. LoadProfileLogo, a WorkManager observer, the address dialog and
 * RestartFullLoadAction each write new copies into that state, and the list items only read it.
 * Row clicks go through ProfileClickAction, which turns a number into the value given to
 * onNavigate. updateGpsRunConditions asks isTimeForGpsRun, which reads every database's work
 * start, and then starts or stops GPSService.
 */
@file:JvmName("ProfileKt")

package ru.drarilix.catalog.app.profile

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.huawei.hms.framework.common.Logger
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.ui.SingleLineListItem
import ru.drarilix.common.ui.ThreeLineListItem
import ru.drarilix.common.ui.TwoLineListItem
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.gps.GPSService
import androidx.transition.AppViewUtilsApi21
import com.huawei.hms.locationSdk.b
import com.huawei.hms.push.AgentSettings
import java.util.Calendar
import java.util.Date

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Profile(
    stateMain: MutableState<Controller.MainState>,
    onNavigate: (Any) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val counterUpdate = stateMain.value.counterUpdate
    // A new counterUpdate changes both the input and the save key, so init runs again and the
    // screen starts from fresh prefs and logo. ProfileStateInit returns Any, hence the cast.
    @Suppress("UNCHECKED_CAST")
    val state = rememberSaveable(
        counterUpdate.toString(),
        key = counterUpdate.toString(),
        init = ProfileStateInit(stateMain, context)
    ) as MutableState<Profile.State>
    // Keyed on the whole main state, so any new MainState value (compared by equals) cancels a
    // running load and starts LoadProfileLogo again. The action object built on each recomposition
    // is the block, not a key, so it alone restarts nothing.
    LaunchedEffect(stateMain.value, LoadProfileLogo(stateMain, state, context))
    val dbParam = stateMain.value.dbParams

    // The unique work name carries the database code, so each database has its own full-load
    // status. With no dbParams the name is just "FullLoad_".
    // One observation per database, state and lifecycle owner, removed when any changes or the page leaves (as
    // the update screen observes the same work), so recompositions do not stack observers; a new owner (the page
    // opened again as a new navigation entry) observes anew, as the old owner's end drops its observer.
    DisposableEffect(dbParam, state, lifecycleOwner) {
        // The LiveData is fetched once per effect run, so the observer below and its removal in
        // onDispose both refer to the same object.
        val workInfos = WorkManager.getInstance(Globals.contextApp)
            .getWorkInfosForUniqueWorkLiveData("FullLoad_" + (dbParam?.toString() ?: ""))
        // Any ENQUEUED, RUNNING or BLOCKED item counts as running. An empty list means not
        // running. The load's message and error come from its work info; a null one keeps the one shown.
        val observer = Observer<List<WorkInfo>> { workStatuses ->
            val load = Controller.getFullLoadState(workStatuses)
            // isFullLoadRunning comes from the raw list, not from getFullLoadState, so one
            // unfinished item shows the spinner even when an error is also kept. LastLoadDateItem
            // checks running first.
            state.value = state.value.copy(
                isFullLoadRunning = workStatuses.any { !it.state.isFinished },
                msgFullLoad = load.msg ?: state.value.msgFullLoad,
                errorFullLoad = load.error ?: state.value.errorFullLoad
            )
        }
        // LiveData calls the observer only while the owner is at least STARTED, and hands it the
        // latest list when it becomes active again, so returning to the screen refreshes the
        // status.
        workInfos.observe(lifecycleOwner, observer)
        onDispose { workInfos.removeObserver(observer) }
    }

    // Linked through nestedScroll to the Column's verticalScroll: scrolling the list up hides the
    // top bar, and any scroll down brings it back.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { TopBar(scrollBehavior, state.value.logo) },
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) { paddingValues ->
        @Suppress("UNCHECKED_CAST")
        val navigate = onNavigate as (Any?) -> Unit
        // navigate is onNavigate typed as (Any?) -> Unit, the type ProfileClickAction takes. The
        // ids used here (0, 10, 11, 12) pass only non-null strings, so onNavigate never gets null
        // from this screen.
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
        ) {
            // The number picks the navigation value in ProfileClickAction: 0
            // "MySellers", 11 "Phone", 10 "Orders", 12 "AboutApp".
            SellerItem(Modifier.clickable(onClick = ProfileClickAction(0, navigate)), stateMain)
            // Nothing in this file writes phoneClient after the state is built, so a changed phone
            // shows only once the state is rebuilt.
            PhoneClientItem(
                Modifier.clickable(onClick = ProfileClickAction(11, navigate)),
                state.value.phoneClient
            )
            // The new address goes to the screen state and to the prefs the order reads (kept after a restart).
            AddressClientItem(state.value.addressClient) { address ->
                state.value = state.value.copy(addressClient = address)
                // commit writes synchronously, and its boolean result is ignored. ProfileStateInit
                // reads the same ClientAddress key from globalPreferences.
                context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putString("ClientAddress", address).commit()
            }
            // Gets the state holder itself, not a snapshot, because its restart actions write into
            // it.
            LastLoadDateItem(state, stateMain)
            OrdersItem(Modifier.clickable(onClick = ProfileClickAction(10, navigate)))
            AboutAppItem(Modifier.clickable(onClick = ProfileClickAction(12, navigate)))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBar(scrollBehavior: TopAppBarScrollBehavior, logo: Any?) {
    // Id 0 in ProfileTopBarContent lays out the seller logo and the page title in one row.
    TopAppBar(
        title = { ProfileTopBarContent(0, logo)() },
        scrollBehavior = scrollBehavior
    )
}

@Composable
internal fun SellerLogo(logo: Any?) {
    // A 40 dp square, shifted 8 dp right and clipped to the theme's small shape. Id 2 reaches
    // ProfileTopBarContent's drawing branch, which draws nothing for a logo that is neither
    // ImageBitmap nor ImageVector.
    Surface(
        modifier = Modifier
            .size(40.dp, 40.dp)
            .offset(x = 8.dp),
        shape = MaterialTheme.shapes.small
    ) {
        ProfileTopBarContent(2, logo)()
    }
}

@Composable
private fun SellerItem(modifier: Modifier, stateMain: MutableState<Controller.MainState>) {
    TwoLineListItem(
        modifier,
        headlineContent = { Text(stringResource(R.string.seller)) },
        supportingContent = { Text(stateMain.value.dbParams?.Preferences?.getString("NameSeller", "") ?: "") }
    )
}

@Composable
private fun PhoneClientItem(modifier: Modifier, phone: String) {
    TwoLineListItem(
        modifier,
        headlineContent = { Text(stringResource(R.string.phone)) },
        supportingContent = { Text(phone) }
    )
}

@Composable
private fun AddressClientItem(address: String, onChange: (String) -> Unit) {
    // Plain remember, not rememberSaveable, so an open dialog is closed after the activity is
    // recreated.
    var showDialog by remember { mutableStateOf(false) }
    ThreeLineListItem(
        Modifier
            .height(78.dp)
            .clickable { showDialog = true },
        headlineContent = { Text(stringResource(R.string.address)) },
        supportingContent = { Text(address) }
    )
    if (showDialog) {
        b.AddressDialog(stringResource(R.string.address), address) { newAddress ->
            // null: the dialog was cancelled. Closed only after onChange has run, so the new
            // address is already in state when the row recomposes.
            newAddress?.let(onChange)
            showDialog = false
        }
    }
}

@Composable
private fun LastLoadDateItem(
    state: MutableState<Profile.State>,
    stateMain: MutableState<Controller.MainState>
) {
    // A running load wins over a stored error, and the date row shows only when neither applies.
    if (state.value.isFullLoadRunning) {
        SingleLineListItem(
            Modifier.clickable { },
            leadingContent = { CircularProgressIndicator(Modifier.size(24.dp)) }
        ) {
            Text(state.value.msgFullLoad)
        }
    } else if (state.value.errorFullLoad != null) {
        SingleLineListItem(
            Modifier.clickable(onClick = remember(stateMain, state) {
                RestartFullLoadAction(stateMain, state, 0)
            }),
            leadingContent = { Icon(Icons.Outlined.Warning, contentDescription = null) }
        ) {
            Text(state.value.errorFullLoad.toString())
        }
    } else {
        TwoLineListItem(
            Modifier.clickable(onClick = remember(stateMain, state) {
                // Clicking the date row starts the same full reload as the error row.
                RestartFullLoadAction(stateMain, state, 1)
            }),
            headlineContent = { Text(stringResource(R.string.last_load_date)) },
            // a database never loaded (date 0) asks for a load instead of a date
            supportingContent = { Text(stateMain.value.dbParams?.lastLoadDate?.takeIf { it.time > 0 }
                ?.let { Log.formatDate(LocalContext.current, it) } ?: stringResource(R.string.must_load_data)) },
            trailingContent = { Icon(Icons.Outlined.DeleteForever, contentDescription = null) }
        )
    }
}

@Composable
private fun OrdersItem(modifier: Modifier) {
    SingleLineListItem(modifier) {
        Text(stringResource(R.string.orders))
    }
}

@Composable
private fun AboutAppItem(modifier: Modifier) {
    SingleLineListItem(modifier) {
        Text(stringResource(R.string.about_app))
    }
}

/**
 * Treats expireTime as epoch milliseconds and counts it as expired only when it is strictly before
 * now; null counts as expired. E.g. with now at 1000, 1000 gives false and 999 gives true.
 */
fun isTimeExpired(expireTime: Long?): Boolean {
    if (expireTime == null) {
        Logger.v("e", "Method isTimeExpire input param expireTime is null.")
        return true
    }
    try {
        val timeNow = System.currentTimeMillis()
        return if (expireTime - timeNow >= 0) {
            Logger.i("e", "isSpExpire false.")
            false
        } else {
            Logger.i("e", "isSpExpire true.")
            true
        }
    } catch (e: NumberFormatException) {
        Logger.v("e", "isSpExpire spValue NumberFormatException.")
    }

    return true
}

/**
 * Like isTimeExpired, but with a 5 minute margin: true when expireTime is below now plus 300000
 * ms. E.g. with now 0, an expiry of 240000 (4 minutes away) gives true and 300000 gives false;
 * null gives true.
 */
fun isTimeWillExpire(expireTime: Long?): Boolean {
    if (expireTime == null) {
        Logger.v("e", "Method isTimeWillExpire input param expireTime is null.")
        return true
    }

    try {
        val timeNow = System.currentTimeMillis()
        val beforeThree: Long = 1000 * 60 * 5 // 5 minutes
        val timeNowBeforeThree = timeNow + beforeThree

        return if (expireTime - timeNowBeforeThree >= 0) {
            Logger.v("e", "isSpExpire false.")
            false
        } else {
            true
        }
    } catch (e: NumberFormatException) {
        Logger.v("e", "isSpExpire spValue NumberFormatException.")
    }
    return true
}

/**
 * Cache for the DeleteForever icon, filled on the first read and returned on all later ones.
 */
private var deleteForever: ImageVector? = null

/**
 * Builds the outlined delete-forever vector once with materialIcon (24 by 24 viewport) and then
 * returns the cached one. The !! holds because the field was assigned just before.
 */
val Icons.Outlined.DeleteForever: ImageVector
    get() {
        deleteForever?.let { return it }

        deleteForever = materialIcon(name = "Outlined.DeleteForever") {
            materialPath {
                moveTo(14.12f, 10.47f)
                lineTo(12.0f, 12.59f)
                lineToRelative(-2.13f, -2.12f)
                lineToRelative(-1.41f, 1.41f)
                lineTo(10.59f, 14f)
                lineToRelative(-2.12f, 2.12f)
                lineToRelative(1.41f, 1.41f)
                lineTo(12.0f, 15.41f)
                lineToRelative(2.12f, 2.12f)
                lineToRelative(1.41f, -1.41f)
                lineTo(13.41f, 14f)
                lineToRelative(2.12f, -2.12f)
                close()
                moveTo(15.5f, 4.0f)
                lineToRelative(-1.0f, -1.0f)
                horizontalLineToRelative(-5f)
                lineToRelative(-1.0f, 1.0f)
                horizontalLineTo(5.0f)
                verticalLineToRelative(2f)
                horizontalLineToRelative(14f)
                verticalLineTo(4.0f)
                close()
                moveTo(6.0f, 19.0f)
                curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                horizontalLineToRelative(8.0f)
                curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                verticalLineTo(7.0f)
                horizontalLineTo(6.0f)
                verticalLineToRelative(12.0f)
                close()
                moveTo(8.0f, 9.0f)
                horizontalLineToRelative(8.0f)
                verticalLineToRelative(10.0f)
                horizontalLineTo(8.0f)
                verticalLineTo(9.0f)
                close()
            }
        }
        return deleteForever!!
    }

// GPS runs in work time or within 15 minutes before the work start of any database
fun isTimeForGpsRun(curDate: Date): Boolean {
    if (AppViewUtilsApi21.isWorkTime(curDate))
        return true

    // Holds one (start, end) pair per database that opens. A database whose opening or reading
    // throws is skipped, so it cannot trigger GPS.
    val workTimes = ArrayList<Pair<Date?, Date?>>()
    for (databaseParam in DatabaseParams.allDatabasePreferences) {
        try {
            databaseParam.OpenDatabase()
            workTimes.add(
                Pair(
                    AgentSettings.getWorkTimeStart(databaseParam.Database)?.time,
                    AgentSettings.getWorkTimeEnd(databaseParam.Database)?.time
                )
            )
        } catch (ignored: Exception) {
        }
    }
    // Only each start time is used, and a database without one makes GPS run at once.
    for ((first, _) in workTimes.toTypedArray()) {
        if (first == null)
            return true

        val nowTime = Date(curDate.time)
        val startTime3 = Date(first.time)

        val cNow = Calendar.getInstance()
        cNow.time = nowTime
        val cStart3 = Calendar.getInstance()
        cStart3.time = startTime3

        // timeNowMin holds the start's minute of day and timeStart3Min the current one. When the
        // start is earlier in the day, the current minute is moved back a day, so the difference
        // is the minutes until the next start. E.g. now 08:50 and start 09:00 give 540 - 530 = 10,
        // so true; now 09:10 gives 540 - (550 - 1440) = 1430, so false.
        val timeNowMin = cStart3[Calendar.HOUR_OF_DAY] * 60 + cStart3[Calendar.MINUTE]
        var timeStart3Min = (cNow[Calendar.HOUR_OF_DAY] * 60 + cNow[Calendar.MINUTE])
        if (timeNowMin - timeStart3Min < 0)
            timeStart3Min -= 24 * 60

        if (timeNowMin - timeStart3Min <= 15)
            return true
    }

    // Reached only when isWorkTime said no, no database starts within 15 minutes and none lacks a
    // start time.
    return false
}

/**
 * Sets the elements from fromIndex up to, but excluding, toIndex to null. An empty range changes
 * nothing, and an index outside the array throws ArrayIndexOutOfBoundsException. The cast lets
 * null be written whatever E is.
 */
@Suppress("UNCHECKED_CAST")
fun <E> Array<E>.resetRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        (this as Array<Any?>)[index] = null
    }
}


/**
 * Moves a text range so it still covers the same text after deleteRange is removed. The result is
 * always ordered, as it starts from min and max, and ranges that only touch count as not
 * overlapping.
 */
fun updateRangeAfterDelete(
    range: TextRange,
    deleteRange: TextRange
): TextRange {
    var newStart = range.min
    var newEnd = range.max

    if (deleteRange.min < range.max && range.min < deleteRange.max) {
        // Ranges overlap, adjust for deletions
        if (deleteRange.min <= range.min && range.max <= deleteRange.max) {
            // Token within the range of delete operation
            newStart = deleteRange.min
            // E.g. range 3..5 inside deletion 2..6 collapses to 2..2.
            newEnd = deleteRange.min
        } else if (range.min <= deleteRange.min && deleteRange.max <= range.max) {
            // Delete operation within the range of token
            newEnd = range.max - deleteRange.length
        } else {
            // Partial overlap where the deletion covers the range's start: the range then starts
            // at the deletion and loses its length. E.g. range 4..8 with deletion 2..6 becomes
            // 2..4.
            if (newStart < deleteRange.max && deleteRange.min <= newStart) {
                newStart = deleteRange.min
                newEnd = range.max - deleteRange.length
            } else {
                // Here the deletion covers the range's end, which is cut back to it: range 2..6
                // with deletion 4..8 becomes 2..4.
                newEnd = deleteRange.min
            }
        }
    } else if (newEnd > deleteRange.min) {
        // Range is greater than delete range so range is shifted by the delete length
        newStart -= deleteRange.length
        // E.g. range 10..12 after deletion 2..5 becomes 7..9. A range ending at or before the
        // deletion start, such as 0..2, stays as it is, while 5..8 right after the deletion moves
        // to 2..5.
        newEnd -= deleteRange.length
    }

    return TextRange(newStart, newEnd)
}

/**
 * Starts the GPS service while it is time for GPS (isTimeForGpsRun: the work time of a database),
 * and stops it outside that time.
 */
fun updateGpsRunConditions(context: Context) {
    val intent = Intent(context, GPSService::class.java)
    if (isTimeForGpsRun(Date())) {
        // The flag is checked first, so a running service gets no further start command and a
        // service that is not running gets no stop.
        if (!GPSService.isStarted) context.startService(intent)
    } else if (GPSService.isStarted) {
        context.stopService(intent)
    }
}
