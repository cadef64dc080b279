/*
 * Shows the main settings screen by setting MainSettingsActivityUI as Compose content after the
 * base onCreate.
 */
package ru.drarilix.multiversion.preferences

import android.os.Bundle

import androidx.activity.compose.setContent

import ru.drarilix.multiversion.DrariLixMaterialActivity

class MainSettingsActivity : DrariLixMaterialActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MainSettingsActivityUI()
        }
    }
}
