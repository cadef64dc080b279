/*
 * Reads firms from the Firms table and drives a Compose screen that walks a tree of good groups.
 * Catalog keeps a State (current group, its parents and its child groups) in saveable state.
 * Selecting a group with no child groups navigates to a goods route; otherwise the group's level
 * replaces the State. Back replaces the State with the level of the last parent, or leaves the
 * screen when there are no parents. Groups renders a State as a top bar over one list of parents,
 * the current group and the child groups, and getParents builds the parent row by putting a
 * main-menu entry before the model's parents.
 */
@file:JvmName("CatalogKt")

package java9.util

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import android.net.Uri
import ru.drarilix.catalog.app.Controller
import kotlin.loadGoodGroup
import kotlin.getEmpty
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.emoji2.text.flatbuffer.MetadataList

import com.google.zxing.NotFoundException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.PerspectiveTransform

import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer


import ru.drarilix.catalog.app.catalog.State
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext

@JvmField
var _addCircleOutline: ImageVector? = null

/**
 * Wraps the database and parameters in a DrariLixContext built on the global context, then
 * delegates to the id-based load, so both overloads give the same result for the same id.
 */
fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): Firm {
    val context: Context = Globals.context
    return load(id, DrariLixContext(context, dbParams, db))
}

/**
 * Starts from the two-argument Firm and replaces it with the first row the query returns. The
 * query has no ORDER BY, so SQLite decides which firm comes first. An empty table returns the
 * starting Firm.
 */
fun getDefault(dbParams: DatabaseParams, db: SQLiteDatabase): Firm {
    var firm = Firm(dbParams, db)
    val cursor = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
    if (cursor.moveToNext()) {
        val id: String = cursor.getString(0)
        val description: String = cursor.getString(1)
        firm = Firm(dbParams, db, id, description)
    }
    cursor.close()
    return firm
}

/**
 * Looks the description up with a bound parameter. An unknown id returns a Firm with empty id and
 * description, never null, so a missing firm cannot be detected by a null check.
 */
fun load(id: String, contextDrariLix: DrariLixContext): Firm {
    val db = contextDrariLix.db
    val cursor = db.rawQuery("SELECT DESCR FROM Firms WHERE ID=?", arrayOf(id))
    val found = cursor.moveToNext()
    val dbParams = contextDrariLix.dbParams
    val firm: Firm
    if (found) {
        val description: String = cursor.getString(0)
        firm = Firm(dbParams, db, id, description)
    } else {
        firm = Firm(dbParams, db, "", "")
    }
    cursor.close()
    return firm
}

/**
 * The catalog tree of the seller's good groups: the parents of the current group above it, its
 * child groups below; a group without children opens its goods (GroupItems). Back goes up a level
 * while there is one.
 */
@Composable
fun Catalog(
    stateMain: MutableState<Any?>,
    sellerDoc: String?,
    onNavigateBack: () -> Any?,
    onNavigate: (Any?) -> Any?,
    contextDrariLix: DrariLixContext
) {
    // Nothing is shown until the database has been loaded
    val dbParams = (stateMain.value as Controller.MainState).dbParams
    // A null dbParams and a lastLoadDate time of 0 both mean the data is not loaded yet, and the
    // function returns without emitting any UI.
    if ((if (dbParams != null) dbParams.lastLoadDate.time else 0L) == 0L) {
        return
    }
    // The counter is the key, so an update from the controller discards the saved position and
    // rebuilds the State from sellerDoc. For example, counter 3 gives key "3"; after it becomes 4,
    // key "4" starts again at the sellerDoc group.
    val saveKey = (stateMain.value as Controller.MainState).counterUpdate.toString()
    val stateCatalog = rememberSaveable(saveKey, key = saveKey) {
        // With no sellerDoc, the start is the group from getEmpty.
        val current = sellerDoc?.let { loadGoodGroup(it, contextDrariLix) } ?: getEmpty(contextDrariLix.dbParams, contextDrariLix.db)
        mutableStateOf<Any?>(State(current, getParents(contextDrariLix, current),
            (contextDrariLix.dbModel as ru.belrorex.database.DbModel).getGroups(current.Id)))
    }
    val parents = (stateCatalog.value as State).parents
    val current = (stateCatalog.value as State).current
    val items = (stateCatalog.value as State).items
    // These lambdas are remembered against their inputs, so they are recreated only when the
    // context, the state holder or the callback changes.
    val onBackClick: () -> Any? = remember(contextDrariLix, stateCatalog, onNavigateBack) {
        { `_access$goBack`(contextDrariLix, stateCatalog, onNavigateBack) }
    }
    val onSelectClick: (Any?) -> Any? = remember(contextDrariLix, stateCatalog, onNavigate) {
        { group ->
            group as GoodGroup
            // Each tap queries the database for the tapped group's child groups. The id is
            // URI-encoded so it stays one route segment: "A/1" becomes "GroupItems/A%2F1".
            val groups = (contextDrariLix.dbModel as ru.belrorex.database.DbModel).getGroups(group.Id)
            if (groups.isEmpty()) {
                onNavigate("GroupItems/" + Uri.encode(group.Id))
            } else {
                // Tapping a parent row also comes here, so jumping up several levels uses the same
                // replace-the-level path as going down.
                stateCatalog.value = State(group, getParents(contextDrariLix, group), groups)
            }
        }
    }
    Groups(parents, current, items, onBackClick, onSelectClick)
    // The handler is registered only while parents exist. At the top level, the system back press
    // falls through to outer handlers.
    if ((stateCatalog.value as State).parents.isNotEmpty()) {
        BackHandler(true) { onBackClick() }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Groups(
    parents: Array<GoodGroup>?,
    current: GoodGroup?,
    items: Array<GoodGroup>?,
    onBack: (() -> Any?)?,
    onSelect: ((Any?) -> Any?)?
) {
    // With enterAlways, the bar hides as the list scrolls down and reappears on any upward scroll.
    // The nestedScroll modifier is what feeds it the list's scrolling.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { `_access$TopBar`(scrollBehavior, current, onBack) },
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) { paddings ->
        LazyColumn(Modifier.padding(paddings).fillMaxSize()) {
            // The row order is parents, then the current group, then the child groups. A null
            // array counts as empty.
            items(parents?.toList() ?: emptyList()) { parent ->
                ParentItem(Modifier.clickable { onSelect?.invoke(parent) }, parent)
            }
            // A void current group, the top level, gets no header row.
            if (current != null && !current.isVoid) {
                item { CurrentItem(current) }
            }
            items(items?.toList() ?: emptyList()) { group ->
                CatalogItem(Modifier.clickable { onSelect?.invoke(group) }, group)
            }
        }
    }
}

@Composable
fun CatalogItem(modifier: Modifier, item: GoodGroup) {
    Row(modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text the remaining width, which keeps the arrow at the end. The
        // 48dp indent puts child rows deepest.
        Text(item.Descr, Modifier.weight(1f).padding(start = 48.dp), maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The arrow is drawn only when hasItems() returns false. The description doubles as the
        // icon's content description.
        if (!item.hasItems()) {
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, item.Descr, Modifier.padding(horizontal = 8.dp),
                tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f))
        }
    }
}

@Composable
fun CurrentItem(item: GoodGroup) {
    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
        // The 24dp indent places the current row between the parent rows (no indent) and the child
        // rows (48dp).
        Text(item.Descr, Modifier.padding(start = 24.dp), maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun ParentItem(modifier: Modifier, item: GoodGroup) {
    Row(modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
        // The parent arrow is dimmed to 0.38 alpha, lighter than the 0.5 used on child rows.
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, item.Descr,
            tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.38f))
        Text(item.Descr, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun `_access$TopBar`(
    scrollBehavior: TopAppBarScrollBehavior,
    group: GoodGroup?,
    onBack: (() -> Any?)?
) {
    // The title falls back to the catalog string when the group is null or void. The back button
    // shows under the same condition and also needs onBack to be non-null.
    TopAppBar(
        title = { Text(group?.takeIf { !it.isVoid }?.Descr ?: stringResource(R.string.catalog), maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            if (group != null && !group.isVoid && onBack != null) {
                IconButton(onClick = { onBack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
            }
        },
        scrollBehavior = scrollBehavior
    )
}

fun `_access$goBack`(contextDrariLix: DrariLixContext, stateCatalog: MutableState<Any?>, onNavigateBack: () -> Any?) {
    // The last parent entry is taken as the level to return to. For example, parents [main menu,
    // A] with current B moves to A, and A's parents are recomputed.
    val parent = (stateCatalog.value as State).parents.lastOrNull()
    if (parent == null) {
        onNavigateBack.invoke()
    } else {
        val value = stateCatalog.value as State
        val dbModel = contextDrariLix.dbModel
        // dbModel must be a ru.belrorex DbModel here. Any other type throws ClassCastException.
        val groups = (dbModel as ru.belrorex.database.DbModel).getGroups(parent.Id)
        // copy keeps any other State fields and replaces only these three.
        stateCatalog.value = value.copy(current = parent, parents = getParents(contextDrariLix, parent), items = groups)
    }
}

fun getParents(contextDrariLix: DrariLixContext, current: GoodGroup): Array<GoodGroup> {
    val parents = (contextDrariLix.dbModel as ru.belrorex.database.DbModel).getGroupParents(current)
    // The model query runs before this check, but a void group still gets no parents. That hides
    // both the back handler and the back button.
    return if (current.isVoid) {
        arrayOf()
    } else {
        val title: String = contextDrariLix.context.getString(R.string.main_menu)
        // The main-menu entry has an empty id and the main_menu text, and it always comes first.
        // Selecting it sends id "" through onSelectClick.
        arrayOf(GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, "", title)) + parents
    }
}
