package ru.pelsatro.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.huawei.hms.locationSdk.AgentInfo
import java.util.Calendar
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DocInfoFactory
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Day summary (the main form's "day report"): the agent, today's documents by kind, and the
 * visits of the day: clients the day's tasks plan a visit to (plan), those of them that got a
 * document today (fact) and clients with a document today that no task planned.
 */
open class SummaryActivity : DrariLixMaterialActivity() {

    open fun getDocInfoFactory(): DocInfoFactory = ru.pelsatro.documents.DocInfoFactory()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = loadState()
        setContent {
            MaterialTheme {
                Scaffold(topBar = ComposableSingletons.SummaryActivityKt.topBar) { padding ->
                    var tab by remember { mutableIntStateOf(0) }
                    Column(modifier = Modifier.padding(padding)) {
                        Text(state.nameAgent ?: "", modifier = Modifier.padding(8.dp))
                        TabRow(selectedTabIndex = tab) {
                            Tab(selected = tab == 0, onClick = { tab = 0 }, content = ComposableSingletons.SummaryActivityKt.documentsTabLabel)
                            Tab(selected = tab == 1, onClick = { tab = 1 }, content = ComposableSingletons.SummaryActivityKt.visitsTabLabel)
                        }
                        if (tab == 0) LazyColumn {
                            items(state.documents?.toList() ?: emptyList()) { item ->
                                ListItem(
                                    leadingContent = { Image(painter = painterResource(item.icon), contentDescription = "") },
                                    headlineContent = { Text(item.name) },
                                    supportingContent = {
                                        Text("${item.count}, ${getString(R.string.notSent)} ${item.countNotSent}" +
                                            if (item.sum != 0.0) ", " + String.format("%.2f", item.sum) else "")
                                    })
                            }
                        } else VisitesSection(state)
                    }
                }
            }
        }
    }

    /** The summary of the current database for today. */
    fun loadState(): State {
        val params = Globals.CurrentDatabase
        val db = params?.Database ?: return State(null, null, null, null, null, null, null, null)
        val from = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        val to = (from.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val day = arrayOf(from.timeInMillis.toString(), to.timeInMillis.toString())
        val documents = ArrayList<DocTypeItem>()
        val visited = HashSet<String>()
        for (info in getDocInfoFactory().getAll(params)) {
            val table = info.HeaderTable
            val sum = if (table.Fields.containsKey("Sum")) "SUM(Sum)" else "0"
            val notSent = if (table.Fields.containsKey("Sent")) "SUM(CASE WHEN Sent THEN 0 ELSE 1 END)" else "0"
            db.rawQuery("SELECT COUNT(*), $notSent, $sum FROM ${table.Name} WHERE ID>0 AND Date>=? AND Date<?", day).use { c ->
                if (c.moveToFirst() && c.getInt(0) > 0)
                    documents.add(DocTypeItem(info.Descr, info.drawableId, c.getInt(0), c.getInt(1), c.getDouble(2)))
            }
            if (table.Fields.containsKey("Client"))
                db.rawQuery("SELECT DISTINCT Client FROM ${table.Name} WHERE ID>0 AND Date>=? AND Date<?", day).use { c ->
                    while (c.moveToNext()) visited.add(c.getString(0))
                }
        }
        val planned = HashSet<String>()
        // Tasks hold the server's "dd.MM.yyyy HH:mm:ss" text, matched on the day as the task list does.
        db.rawQuery("SELECT DISTINCT Client FROM Tasks WHERE SUBSTR(Date,1,10)=? AND Client<>''", arrayOf(Log.DateToServerString(from.time))).use { c ->
            while (c.moveToNext()) planned.add(c.getString(0))
        }
        return State(
            AgentInfo.getAgentName(DrariLixContext(this, params, db)),
            documents.toTypedArray(),
            planned.size,
            planned.count { it in visited },
            visited.count { it !in planned },
            null, null, null
        )
    }
}

/** The day report's top bar: its title and icon. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar() {
    TopAppBar(title = ComposableSingletons.SummaryActivityKt.dayReportTitle, navigationIcon = ComposableSingletons.SummaryActivityKt.dayTotalIcon)
}

/** The day report's visits tab: clients planned today, those visited, and visits no task planned. */
@Composable
fun VisitesSection(state: State) {
    Column(modifier = Modifier.padding(8.dp)) {
        Text("${stringResource(R.string.labelPlan)}: ${state.countVisitPlan ?: 0}")
        Text("${stringResource(R.string.visitsDone)}: ${state.countVisitFact ?: 0}")
        Text("${stringResource(R.string.visitsNotPlanned)}: ${state.countVisitNotPlan ?: 0}")
    }
}
