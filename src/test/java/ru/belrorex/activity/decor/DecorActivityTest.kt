package ru.belrorex.activity.decor

import android.content.Context
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.ComposeScreen
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.MainSettingsActivity
import ru.pelsatro.app.MainForm

@RunWith(AppTestRunner::class)
class DecorActivityTest {
    /** 5.4 form › options menu › settings › «Язык, тема и размер текста»: the theme, text size and language chosen are stored on leaving. */
    @Test
    fun themeTextSizeAndLanguageChosenFromTheSettingsAreStoredOnLeaving() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
        Globals.CurrentDatabase = DatabaseParams.RegisterNewDatabase("decor54").apply { setVersionCode(25); OpenDatabase() }
        val form = Robolectric.buildActivity(MainForm::class.java).setup().get()
        MenuBuilder(form).also { form.onPrepareOptionsMenu(it) }.performIdentifierAction(R.id.menuSettings, 0)
        val main = Robolectric.buildActivity(MainSettingsActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        ComposeScreen(main).apply { waitFor(main.getString(R.string.decorSettings)); click(main.getString(R.string.decorSettings)) }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DecorActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(DecorActivity::class.java, intent).setup().get()
        val themes = activity.resources.getStringArray(R.array.theme_values)
        val sizes = activity.resources.getStringArray(R.array.textSize_values)
        activity.spinnerTheme.setSelection(themes.size - 1)
        activity.spinnerTextDimensions.setSelection(sizes.size - 1)
        activity.spinnerLanguages.setSelection(2)
        activity.finish()
        val prefs = activity.getSharedPreferences("Global", Context.MODE_PRIVATE)
        assertEquals(themes.last(), prefs.getString("Theme", null))
        assertEquals(sizes.last(), prefs.getString("TextSize", null))
        // the language chosen becomes the app's locale
        assertEquals("en_US", prefs.getString("Language", null))
        assertEquals(java.util.Locale("en", "US"), java.util.Locale.getDefault())
    }
}
