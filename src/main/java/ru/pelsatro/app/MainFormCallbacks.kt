/*
 * Reacts to the main form's database selector and bottom navigation bar. onBeforeSelect can veto a
 * database switch; once a switch is accepted, onSelected makes the chosen database current and
 * then refreshes the form's menu, items, agent name, alerts, indicators and task list in that
 * order. Navigation acts only on the day-report item.
 */
package ru.pelsatro.app

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.android.material.navigation.NavigationBarView
import com.huawei.hms.locationSdk.AgentInfo
import com.huawei.hms.push.a

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.communication.DataExchange
import ru.pelsatro.dbwidgets.TaskListWidget

class MainFormCallbacks(private val form: MainForm) :
        OnBeforeSelectListener,
        OnSelectedListener,
        NavigationBarView.OnItemSelectedListener {
    override fun onBeforeSelect(newValue: Any): Boolean {
        // Assumes the selector passes a DatabaseParams. Reselecting the current database is always
        // allowed; only a switch to a different one is refused while a background document send
        // runs.
        if (newValue as DatabaseParams != Globals.CurrentDatabase && DataExchange.sendDocsInProgress.get()) {
            Log.alertMessage(form, "", form.getString(R.string.msgBackgroundSendInProgress))
            return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.dayReport) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setClass(form, SummaryActivity::class.java)
            }
            form.startActivity(intent)
        }
        // Returns true for every item, so each item is shown as selected even when nothing is
        // started.
        return true
    }

    override fun onSelected(view: View) {
        val value = (view as DatabaseWidget).get()
        // A null value or a failed Globals.selectDatabase leaves the form untouched.
        if (value == null || !Globals.selectDatabase(value.toString()))
            return
        form.prepareMenu()

        form.updateItems()

        val db = Globals.CurrentDatabase?.Database
        // With no open Database the agent label is cleared to an empty string.
        val agentName = if (db == null) "" else AgentInfo.getAgentName(
            DrariLixContext(Globals.context, Globals.CurrentDatabase!!, db))
        (form.findViewById(R.id.textAgentName) as TextView).text = agentName
        a.showNewMessages(form)
        form.updateAlert()
        form.updateIndicate()
        form.findViewById<TaskListWidget>(R.id.widgetTasks).init()
    }
}
