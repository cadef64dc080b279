package ru.pelsatro.app

import android.content.Context
import android.preference.ListPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Suppress("DEPRECATION")
    @Test
    fun themeChosenInSettingsReachesThePreferencesTheMainFormReads() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val theme = activity.findPreference("Theme") as ListPreference
        assertEquals(listOf("System", "Light", "Black"), theme.entryValues.map { it.toString() })
        theme.value = "Black"
        assertEquals("Black", activity.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("Theme", null))
    }
}
