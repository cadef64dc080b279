package ru.drarilix.multiversion.preferences

import com.huawei.hms.push.r
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.PasswordDialog
import ru.drarilix.multiversion.ViewAdapter
import ru.drarilix.multiversion.ViewItem
import ru.drarilix.multiversion.communication.ServerSettingsActivity.ServerNameItem
import ru.drarilix.multiversion.database.DatabaseParams

class DatabasesSettingsActivity : DrariLixListActivity()
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		// Settings of the current database may be protected by a password
		val currentDb = Globals.CurrentDatabase
		if ( currentDb != null && r.getSettingsPassword(currentDb.Database).isNotEmpty() ) {
			val dlg = PasswordDialog(this, r.getSettingsPassword(currentDb.Database))
			// A failed password closes the screen, so the list behind the dialog can't be used
			// without it.
			dlg.onFailed = Runnable { finish() }
			dlg.show()
		}
	}

	override fun onResume()
	{
		super.onResume()
		// The list is rebuilt on every resume, so changes made in DatabaseSettingsActivity show
		// once the user returns here.
		updateList()
	}

	fun updateList()
	{
		val databases = DatabaseParams.getAllDatabasePreferences()
		val adapter = ViewAdapter(
			Array<ViewItem?>(databases.size + 1) { i ->
				if (i < databases.size) {
					val settings: DatabaseParams = databases[i]
					DatabaseItem(
						this,
						this,
						settings.toString()
					)
				} else
					ServerNameItem(
						this,
						this,
						1
					)
			}
		)
		listAdapter = adapter
		// The adapter also receives item clicks, which lead to each item's onClick.
		listView.onItemClickListener = adapter
	}

	private class DatabaseItem: ViewItem
	{
		private val DatabaseName: String
		private val activity: DatabasesSettingsActivity
		private val parent: DatabasesSettingsActivity

		constructor(parent: DatabasesSettingsActivity, activity: DatabasesSettingsActivity, databaseName: String)
		{
			this.parent = parent
			this.activity = activity
			DatabaseName = databaseName
		}

		override fun getView(): View
		{
			val view = activity.layoutInflater.inflate(R.layout.settings_list_item, null) as TextView
			view.text = DatabaseName
			return view
		}

		override fun onClick()
		{
			val intent = Intent()
			intent.setClass(activity, DatabaseSettingsActivity::class.java)
			// The extra carries the text shown in the row, taken from settings.toString().
			intent.putExtra("DatabaseName", DatabaseName)
			parent.startActivity(intent)
		}

	}

}
