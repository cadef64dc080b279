/*
 * Wraps a settings item as a two-argument lambda so the composer can rerun it later with the
 * stored text id, intent and change flags.
 */
package ru.drarilix.multiversion.preferences

import android.content.Intent

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import com.huawei.hms.push.d
import com.huawei.hms.push.g

// Recomposes a settings item; variant 0 uses g.SettingsItem, any other value d.SettingsItem.
class SettingsItemContent(private val text: Int, private val intent: Intent, val changed: Int, val variant: Int):
    Function2<Composer, Int, Unit> {
    /**
     * The flags argument is ignored; the stored changed value, with bit 0 set, goes through
     * Updater.updateChangedFlags to whichever SettingsItem runs.
     */
    override fun invoke(composer: Composer, flags: Int) {
        if(variant == 0) {
           g.SettingsItem(text, intent, composer, Updater.updateChangedFlags(changed or 1))
        } else {
            d.SettingsItem(text, intent, composer, Updater.updateChangedFlags(changed or 1))
        }
    }
}
