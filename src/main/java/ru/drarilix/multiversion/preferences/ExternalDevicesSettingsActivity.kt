/*
 * Shows the external devices settings screen by setting ExternalDevicesSettingsActivityUI as
 * Compose content after the base onCreate.
 */
package ru.drarilix.multiversion.preferences

import android.os.Bundle

import androidx.activity.compose.setContent

import ru.drarilix.multiversion.DrariLixMaterialActivity

class ExternalDevicesSettingsActivity : DrariLixMaterialActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ExternalDevicesSettingsActivityUI()
        }
    }
}
