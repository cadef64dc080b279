/*
 * Builds an initial value chosen by classId. For 0 it builds login state, and for any id other
 * than 0 and 1 it builds phone-screen state, both wrapping the client phone from AppPreferences.
 * For 1 it returns b.createNavController's result.
 */
package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.huawei.hms.locationSdk.b
import ru.drarilix.catalog.app.profile.PhoneScreen

class LoginScreenStateInitializer(
    private val context: Context,
    private val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (this.classId) {
            0 -> {
                val preferences = AppPreferences(false)
                val phoneOld = preferences.getClientPhone(this.context)
                // neverEqualPolicy makes every assignment count as a change, even of an equal
                // State, so observers recompose.
                return mutableStateOf(
                    LoginScreen.State(phoneOld),
                    neverEqualPolicy()
                )
            }
            1 -> return b.createNavController(this.context)
            else -> {
                val preference = AppPreferences(false)
                val phone = preference.getClientPhone(this.context)
                return mutableStateOf(
                    PhoneScreen.State(phone),
                    neverEqualPolicy()
                )
            }
        }
    }
}
