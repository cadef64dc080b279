/*
 * A click callback that starts the stored intent from the stored context each time it is invoked.
 */
package ru.drarilix.multiversion.preferences

import android.content.Context
import android.content.Intent

class SettingsItemStartActivity(private val context: Context, private val intent: Intent):
    () -> Unit {
    override fun invoke() {
        context.startActivity(intent)
    }
}
