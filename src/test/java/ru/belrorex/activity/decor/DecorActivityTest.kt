package ru.belrorex.activity.decor

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.drarilix.multiversion.Globals

@RunWith(RobolectricTestRunner::class)
class DecorActivityTest {
    @Test
    fun themeTextSizeAndLanguageChosenAreStoredOnLeaving() {
        val controller = Robolectric.buildActivity(DecorActivity::class.java).setup()
        val activity = controller.get()
        Globals.context = activity.application
        val themes = activity.resources.getStringArray(ru.drarilix.catalog.huawei.R.array.theme_values)
        val sizes = activity.resources.getStringArray(ru.drarilix.catalog.huawei.R.array.textSize_values)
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
