/*
 * Builds a licensing screen where the user picks which device identifier activation is based on,
 * and shows the code that results. onCreate sizes and fills the parallel entries/values arrays
 * from what DeviceIds reports, adds four preferences, then feeds the stored "DeviceIdType" through
 * onSrcChange, so startup takes the same path as a user's choice. updateCode reads the code for
 * the chosen type, shows it, adds or removes the reset preference depending on whether internet
 * activation already holds a code, and syncs the list summary. The reset dialog blanks
 * "InternetDeviceId" in the "Global" preferences and calls updateCode(null) to refresh the screen.
 */
package ru.drarilix.multiversion.preferences

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.util.TypedValue

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.internal.onCreate
import okhttp3.internal.onDestroy


import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.DrariLixThreadExceptionHandler
import ru.drarilix.multiversion.Globals
import ru.drarilix.print.PrintAppPreferences

class DeviceIdActivity : PreferenceActivity() {
    init {
        Thread.setDefaultUncaughtExceptionHandler(DrariLixThreadExceptionHandler())
        onCreate(this)
    }

    /**
     * Language captured at construction; onResume compares the current setting against it and
     * recreates the activity when they differ.
     */
    var localeLanguageAtStart = AppPreferences(false).locale.language
    /**
     * entries and values are parallel: entries[j] is the label for values[j], and updateCode finds
     * the label by matching the index.
     */
    var entries = arrayOfNulls<String>(0)
    var values = arrayOfNulls<String>(0)
    var pref: ListPreference? = null
    var clear: Preference? = null
    /**
     * Starts true because onCreate adds clear before the first updateCode call, which removes it
     * again when nothing is activated.
     */
    var clearPresent = true
    var codePreference: Preference? = null
    /**
     * Assigned in onCreate and always used through !!, so updateCode must not run before onCreate.
     */
    var di: DeviceIds? = null

    override fun attachBaseContext(newBase: Context) {
        // Later getSharedPreferences calls in this class go through this locale context.
        Globals.context = Log.createLocaleContext(newBase)
        super.attachBaseContext(Globals.context)
    }

    override fun finish() {
        onDestroy(this)
        super.finish()
    }

    /**
     * Puts the app's chosen locale back into every incoming configuration so a system change does
     * not switch the screen to the device locale; API N and later use setLocale, older versions
     * the locale field.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        val locale: Locale = AppPreferences(false).locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
        } else {
            configuration.locale = locale
            configuration.setLayoutDirection(locale)
        }
        super.onConfigurationChanged(configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateDrariLixPreferenceActivity(savedInstanceState)
        // Dispatchers.Main posts this block, so it runs after onCreate returns and the screen is
        // already built; a "Password" extra that fails the check closes the activity.
        GlobalScope.launch(Dispatchers.Main) {
            if (!Log.checkPassword(this@DeviceIdActivity, intent.getStringExtra("Password"))) finish()
        }
        preferenceScreen = preferenceManager.createPreferenceScreen(this)
        preferenceManager.sharedPreferencesName = "Global"
        di = DeviceIds(this)
        val sdcardCount = di!!.sdcardId.size
        // Counts the slots: for example 2 SD cards, an IMEI and no serial give 2 + 1 + 0 + 1 = 4
        // entries (SDCARD0, SDCARD1, IMEI, INTERNET).
        var index: Int = sdcardCount
        if (di!!.imei.length > 0) {
            index++
        }
        if (di!!.serialNumber.length > 0) {
            index++
        }
        index++
        entries = arrayOfNulls<String>(index)
        values = arrayOfNulls<String>(index)
        // index is reused as the write cursor; the fill order and conditions must match the count
        // above or the last write goes past the array.
        index = 0
        for (i in 0 until sdcardCount) {
            entries[index] = getString(R.string.sdCard) + " " + i
            values[index] = "SDCARD$i"
            index++
        }
        if (di!!.imei.length > 0) {
            entries[index] = getString(R.string.imeiCode)
            values[index] = "IMEI"
            index++
        }
        if (di!!.serialNumber.length > 0) {
            entries[index] = getString(R.string.internalDeviceId)
            values[index] = "DEVICEID"
            index++
        }
        // INTERNET always takes the final slot, count minus one.
        entries[index] = getString(R.string.internetActivation)
        values[index] = "INTERNET"

        val activationType = Preference(this)
        activationType.setTitle(R.string.msgChooseActivationType)
        activationType.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dialogBuilder: MaterialAlertDialogBuilder?
            val dialogBuilderOld: AlertDialog.Builder?
            val v = TypedValue()
            // If the theme resolves actionBarStyle, the Material builder is used, otherwise the
            // platform builder; exactly one of the two is non-null afterwards.
            if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarStyle, v, true))
            {
                dialogBuilder = MaterialAlertDialogBuilder(this)
                dialogBuilderOld = null
            }
            else
            {
                dialogBuilderOld = AlertDialog.Builder(this)
                dialogBuilder = null
            }
            if (dialogBuilder != null) dialogBuilder.setMessage(R.string.deviceIdHelp)
            else dialogBuilderOld?.setMessage(R.string.deviceIdHelp)
            val detailsListener = DialogInterface.OnClickListener { _, _ ->
                val browserIntent = Intent(Intent.ACTION_VIEW)
                // The Details button opens a fixed help page through ACTION_VIEW.
                browserIntent.data = Uri.parse("https://appmaker.example/android-device-code.html")
                startActivity(browserIntent)
            }
            if (dialogBuilder != null) dialogBuilder.setNegativeButton(R.string.details, detailsListener)
            else dialogBuilderOld?.setNegativeButton(R.string.details, detailsListener)
            if (dialogBuilder != null) dialogBuilder.setPositiveButton(R.string.ok, null)
            else dialogBuilderOld?.setPositiveButton(R.string.ok, null)
            val dialog: Dialog? = dialogBuilder?.create()
            dialog?.show()
            // Only the Material builder is turned into a Dialog, so the platform builder path
            // shows itself directly.
            if (dialog == null) dialogBuilderOld!!.show()
            // Returning false leaves the default click handling in place.
            false
        }
        preferenceScreen.addPreference(activationType)

        clear = Preference(this)
        clear!!.setTitle(R.string.resetActivation)
        clear!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dialogBuilder: MaterialAlertDialogBuilder?
            val dialogBuilderOld: AlertDialog.Builder?
            val v = TypedValue()
            if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarStyle, v, true))
            {
                dialogBuilder = MaterialAlertDialogBuilder(this)
                dialogBuilderOld = null
            }
            else
            {
                dialogBuilderOld = AlertDialog.Builder(this)
                dialogBuilder = null
            }
            if (dialogBuilder != null) dialogBuilder.setMessage(R.string.msgResetActivationAck)
            else dialogBuilderOld?.setMessage(R.string.msgResetActivationAck)
            if (dialogBuilder != null) dialogBuilder.setNegativeButton(R.string.no, null)
            else dialogBuilderOld?.setNegativeButton(R.string.no, null)
            // Writes an empty InternetDeviceId and commits synchronously, so updateCode(null)
            // reads the cleared value and, for INTERNET, hides the reset entry again.
            val resetListener = DialogInterface.OnClickListener { dialog, which ->
                val sharedPref = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
                val sharedPreferences = sharedPref.edit()
                sharedPreferences.putString("InternetDeviceId", "")
                sharedPreferences.commit()
                updateCode(null)
            }
            if (dialogBuilder != null) dialogBuilder.setPositiveButton(R.string.yes, resetListener)
            else dialogBuilderOld?.setPositiveButton(R.string.yes, resetListener)
            val dialog: Dialog? = dialogBuilder?.create()
            dialog?.show()
            if (dialog == null) dialogBuilderOld!!.show()
            false
        }
        preferenceScreen.addPreference(clear)

        pref = ListPreference(this)
        pref!!.setTitle(R.string.activationType)
        pref!!.setKey("DeviceIdType")
        pref!!.setEntries(entries)
        pref!!.setEntryValues(values)
        // The listener returns true, so the ListPreference also persists the new value.
        pref!!.onPreferenceChangeListener = onSrcChange
        preferenceScreen.addPreference(pref)
        codePreference = Preference(this)
        codePreference!!.setTitle(R.string.msgCodeNotFound)
        preferenceScreen.addPreference(codePreference)

        val sharedPref = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
        var type: String? = ""
        try {
            // Defaults to INTERNET when nothing is stored; any exception leaves type as an empty
            // string, which is passed on as it is.
            type = sharedPref.getString("DeviceIdType", "INTERNET")
        } catch (e: Exception) {
        }
        // Called directly to set the initial code, summary and reset visibility.
        onSrcChange.onPreferenceChange(pref, type)
    }

    protected fun onCreateDrariLixPreferenceActivity(savedInstanceState: Bundle?) {
        val settings = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
        // The default theme is "System" from API 29 and "Light" below it; "System" follows night
        // mode, "Black" gives dark, and anything else gives light.
        val theme = if(Build.VERSION.SDK_INT >= 29) {
            settings.getString("Theme", "System")
        } else {
            settings.getString("Theme", "Light")
        }
        setTheme(when (theme) {
            "System" -> if ((resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                R.style.MaterialDarkTheme
            } else {
                R.style.MaterialLightTheme
            }
            "Black" -> R.style.MaterialDarkTheme
            else -> R.style.MaterialLightTheme
        })
        // setTheme runs before super.onCreate so that the chosen theme applies to this activity.
        super.onCreate(savedInstanceState)
        try {
            val bar = actionBar
            if (bar != null) {
                // Uses the activity's own icon; when there is none, the logo and home area are
                // hidden. Any failure here is logged and does not stop creation.
                val icon = packageManager.getActivityIcon(componentName)
                if (icon != null) bar.setIcon(icon)
                else {
                    bar.setDisplayUseLogoEnabled(false)
                    bar.setDisplayShowHomeEnabled(false)
                }
                bar.title = "  " + getString(R.string.licensing)
                bar.setDisplayShowTitleEnabled(true)
            }
        } catch (e: Exception) {
            Log.logError(e)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val prefs: PrintAppPreferences = AppPreferences(false)
        // Refreshes the shared locale context on every resume, then recreates the activity if the
        // language changed while it was in the background.
        Globals.context = Log.createLocaleContext(this)
        val language = prefs.locale.language
        if (localeLanguageAtStart != language) {
            recreate()
        }
    }

    /**
     * По заданному устройству определяет код, выводит его в activity в pref и подбирает значение
     * списка устройств, соответствующее заданному.
     *
     * @param type код устройства ("SDCARD0", "IMEI", "DEVICEID" или "INTERNET").
     * При `type` равном null, значение берется из pref.
     */
    fun updateCode(type: String?) {
        var type = type
        // A null type means the current list value is used, as the reset listener relies on.
        if (type == null) type = pref!!.value
        var code: String?
        var activated = false
        try {
            // Both branches ask DeviceIds for the code; for INTERNET a non-empty code only means
            // activated and is shown as a message instead of the raw code.
            if (type != "INTERNET") {
                code = di!!.getDeviceId(type)
            } else {
                code = di!!.getDeviceId(type)
                if (code != "") {
                    activated = true
                    code = getString(R.string.msgActivated)
                } else code = getString(R.string.msgWillBeActivated)
            }
        } catch (e: MessageException) {
            // A MessageException's text is shown in place of the code.
            code = e.message
        }
        // The reset entry is visible only while internet activation holds a code.
        if (activated && !clearPresent) {
            preferenceScreen.addPreference(clear)
            clearPresent = true
        }
        if (!activated && clearPresent) {
            preferenceScreen.removePreference(clear)
            clearPresent = false
        }
        codePreference!!.title = getString(R.string.labelYourDeviceCode)
        codePreference!!.summary = code
        // If no value matches type, the list summary and value stay unchanged.
        for (j in values.indices) {
            if (values[j] == type) {
                pref!!.summary = entries[j]
                pref!!.value = values[j]
                break
            }
        }
    }

    /**
     * Shared by user changes and onCreate's initial call; it refreshes everything through
     * updateCode.
     */
    val onSrcChange: Preference.OnPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
        updateCode(newValue.toString())
        true
    }
}
