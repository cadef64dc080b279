/*
 * Shows a settings list with one row per saved database plus a single trailing server row.
 * onCreate can put a password dialog over the screen that closes it on failure, and onResume
 * rebuilds the list. DatabaseItem plays two roles. As a database row, a click opens
 * DatabaseSettingsActivity for that name. As a proxy-type row, a click writes the chosen proxy
 * type to the database's preferences and refreshes the owning SkyServerSettingsActivity.
 */
package ru.drarilix.multiversion.preferences

import com.huawei.hms.push.AgentSettings
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.PasswordDialog
import ru.drarilix.multiversion.ViewAdapter
import ru.drarilix.multiversion.ViewItem
import ru.drarilix.communication.websocket.HttpProxyConfig
import ru.drarilix.communication.websocket.ProxyConfig
import ru.drarilix.communication.websocket.Socks4ProxyConfig
import ru.drarilix.multiversion.communication.ServerSettingsActivity.ServerNameItem
import ru.drarilix.multiversion.communication.SkyServerSettingsActivity
import ru.drarilix.multiversion.database.DatabaseParams

class DatabasesSettingsActivity : DrariLixListActivity()
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		// Settings of the current database may be protected by a password
		val currentDb = Globals.CurrentDatabase
		// The dialog is shown only when a non-empty password is stored for the current database.
		if ( currentDb != null && AgentSettings.getSettingsPassword(currentDb.Database).isNotEmpty() ) {
			val dlg = PasswordDialog(this, AgentSettings.getSettingsPassword(currentDb.Database))
			dlg.onFailed = Runnable { finish() }
			dlg.show()
		}
	}

	override fun onResume()
	{
		super.onResume()
		// Rebuilding on every resume lets changes made in child screens appear on return.
		updateList()
	}

	fun updateList()
	{
		val databases = DatabaseParams.getAllDatabasePreferences()
		// The array has one extra slot: with 3 databases, indices 0 to 2 become database rows and
		// index 3 becomes the ServerNameItem.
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
		// The same adapter object also receives item clicks.
		listView.onItemClickListener = adapter
	}

	class DatabaseItem: ViewItem
	{
		private val DatabaseName: String
		private val activity: DrariLixListActivity
		private val parent: DrariLixListActivity
		// Set by the second constructor: the row is then the proxy type of the cloud server
		private var proxy: ProxyConfig? = null
		// This flag switches both getView and onClick between the database-row and proxy-row
		// behaviour.
		private var isProxyRow = false

		constructor(parent: DrariLixListActivity, activity: DrariLixListActivity, databaseName: String)
		{
			this.parent = parent
			this.activity = activity
			DatabaseName = databaseName
		}

		// Passes the activity as both parent and activity, along with its databaseName, so the
		// proxy choice is saved to that database's preferences.
		constructor(activity: SkyServerSettingsActivity, proxy: ProxyConfig?, view: ListView) : this(activity, activity, activity.databaseName)
		{
			this.proxy = proxy
			isProxyRow = true
		}

		override fun getView(): View
		{
			if (isProxyRow) {
				val view = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, null) as ViewGroup
				view.findViewById<TextView>(android.R.id.text1).setText(R.string.proxyType_dbsettings)
				view.findViewById<TextView>(android.R.id.text2).text = activity.resources.getStringArray(R.array.proxyTypes_dbsettings)[proxyIndex()]
				return view
			}
			val view = activity.layoutInflater.inflate(R.layout.settings_list_item, null) as TextView
			view.text = DatabaseName
			return view
		}

		// Maps the proxy class to a list position (Http to 1, Socks4 to 2, anything else to 0).
		// This order must match both the proxyTypes_dbsettings array and the values stored in
		// onClick.
		private fun proxyIndex(): Int = when (proxy) { is HttpProxyConfig -> 1; is Socks4ProxyConfig -> 2; else -> 0 }

		override fun onClick()
		{
			if (isProxyRow) {
				// For example, picking position 2 stores "Socks4" under SkyServerProxyType. The
				// cast below holds only for rows built by the second constructor.
				MaterialAlertDialogBuilder(activity).setTitle(R.string.proxyType_dbsettings)
					.setSingleChoiceItems(R.array.proxyTypes_dbsettings, proxyIndex()) { dialog, which ->
						DatabaseParams.getParamsByName(DatabaseName).Preferences.edit()
							.putString("SkyServerProxyType", arrayOf("", "Http", "Socks4")[which]).apply()
						dialog.dismiss()
						(activity as SkyServerSettingsActivity).updateList()
					}.show()
				return
			}
			val intent = Intent()
			intent.setClass(activity, DatabaseSettingsActivity::class.java)
			// The name tells the detail screen which database's settings to edit.
			intent.putExtra("DatabaseName", DatabaseName)
			parent.startActivity(intent)
		}

	}

}
