/*
 * Settings screen with three spinners, for theme, text size and language, each backed by a
 * SpinnerAdapter built from a pair of string arrays, a key and a default. onCreate binds the
 * views, builds each adapter and preselects its default position. It then shows the old-parameters
 * group only if some stored database has an early version. finish writes each spinner's current
 * position back through its adapter and then resets the default Locale, so this runs however the
 * screen is closed.
 */
package ru.belrorex.activity.decor

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Spinner
import java.util.Locale
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.AppPreferences

open class DecorActivity: DrariLixListActivity(1) {

    /**
     * Assigned in onCreate; reading any of these four fields before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spinnerLanguages: Spinner
    lateinit var spinnerTheme: Spinner
    lateinit var spinnerTextDimensions: Spinner
    lateinit var groupOldParam: View

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decor)

        spinnerLanguages = findViewById(R.id.spinner_languages)
        spinnerTheme = findViewById(R.id.spinner_themes)
        spinnerTextDimensions = findViewById(R.id.spinner_dimensions)
        groupOldParam = findViewById(R.id.group_old)

        // Each adapter gets the display names and the values as parallel lists, plus a key and a
        // default string; the same pattern repeats for text size and language.
        val themeAdapter = SpinnerAdapter(
            this,
            listOf<String>(*resources.getStringArray(R.array.theme_names)),
            listOf<String>(*resources.getStringArray(R.array.theme_values)),
            "Theme", "Light"
        )
        spinnerTheme.adapter = themeAdapter
        // Starts the spinner at whatever position the adapter reports as its default, rather than
        // at position 0.
        spinnerTheme.setSelection(themeAdapter.defaultPosition)
        val textSizeAdapter = SpinnerAdapter(
            this,
            listOf<String>(*resources.getStringArray(R.array.textSize_names)),
            listOf<String>(*resources.getStringArray(R.array.textSize_values)),
            "TextSize",
            "Small"
        )
        spinnerTextDimensions.adapter = textSizeAdapter
        spinnerTextDimensions.setSelection(textSizeAdapter.defaultPosition)
        val languageAdapter = SpinnerAdapter(
            this,
            listOf<String>(*resources.getStringArray(R.array.language_names)),
            listOf<String>(*resources.getStringArray(R.array.language_values)),
            "Language",
            "default_DEFAULT"
        )
        spinnerLanguages.adapter = languageAdapter
        spinnerLanguages.setSelection(languageAdapter.defaultPosition)

        // The old-parameters group is shown only when a 5.0-5.3 database exists
        var isOldDatabaseExits = false
        // Stops at the first match: for versions ["4.9", "5.2"] the loop breaks on the second
        // entry, and an empty list leaves the group GONE.
        for (databaseParams: DatabaseParams in DatabaseParams.getAllDatabasePreferences()) {
            val version = databaseParams.version
            if (version == "5.0" || version == "5.1" || version == "5.2" || version == "5.3") {
                isOldDatabaseExits = true
                break
            }
        }
        groupOldParam.visibility = if (isOldDatabaseExits) View.VISIBLE else View.GONE
    }

    /**
     * Every menu item, whatever its id, acts as back; returning true marks the selection as
     * handled.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    final override fun finish() {
        with (spinnerTheme.adapter as SpinnerAdapter) {
            save(spinnerTheme.selectedItemPosition)
        }
        with (spinnerLanguages.adapter as SpinnerAdapter) {
            save(spinnerLanguages.selectedItemPosition)
        }
        with (spinnerTextDimensions.adapter as SpinnerAdapter) {
            save(spinnerTextDimensions.selectedItemPosition)
        }
        // Runs only after all three saves, and takes the default Locale from a new AppPreferences
        // before the screen closes.
        Locale.setDefault(AppPreferences(false).locale)
        super.finish()
    }
}
