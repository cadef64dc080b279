package ru.drarilix.print.fr_driver

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import kotlinx.serialization.json.Json
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity

/**
 * Edits the Shtrih-M driver settings passed as JSON in the extra "Settings" (FFD version, operator
 * password) and, like the other settings screens, always returns them with RESULT_OK on finish.
 */
class ShtrihMSettingsActivity : CommonMaterialActivity() {

    var settings = ShtrihMSettings(VersionFfd.VERSION_1_2)
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = ShtrihMSettings.deserialize(intent.getStringExtra("Settings") ?: "")
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val list = ListView(this)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> if (position == 0) chooseFfd() else editPassword() }
        setContentView(list)
        title = getString(R.string.shtrihm)
        refresh()
    }

    private fun refresh() {
        adapter.clear()
        adapter.add(getString(R.string.shtrihmFfd, settings.versionFfd.toString()))
        adapter.add(getString(R.string.shtrihmPassword, settings.password))
    }

    private fun chooseFfd() {
        val versions = VersionFfd.entries
        AlertDialog.Builder(this)
            .setTitle(R.string.shtrihmFfdTitle)
            .setSingleChoiceItems(versions.map { it.toString() }.toTypedArray(), versions.indexOf(settings.versionFfd)) { d, which ->
                settings = settings.copy(versionFfd = versions[which])
                refresh()
                d.dismiss()
            }
            .show()
    }

    private fun editPassword() {
        val edit = EditText(this)
        edit.inputType = InputType.TYPE_CLASS_NUMBER
        edit.setText(settings.password.toString())
        AlertDialog.Builder(this)
            .setTitle(R.string.shtrihmPasswordTitle)
            .setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                // An empty or non-numeric entry keeps the current password.
                edit.text.toString().toLongOrNull()?.let { settings = settings.copy(password = it) }
                refresh()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra("Settings", Json.encodeToString(ShtrihMSettings.serializer(), settings)))
        super.finish()
    }
}
