/*
 * Base activity that applies the language and Material theme stored in PrintAppPreferences to
 * every screen that extends it. attachBaseContext swaps in a locale context. onCreate sets the
 * theme and default locale before super.onCreate, then titles the action bar from the manifest.
 * onResume recreates the screen if the stored language changed since creation.
 * onConfigurationChanged reapplies the stored locale and rebuilds the menu through
 * createOptionsMenu.
 */
package ru.drarilix.common

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.WindowDecorActionBar
import java.util.Locale
import ru.drarilix.print.PrintAppPreferences

abstract class CommonMaterialActivity : AppCompatActivity() {
    /**
     * Read only once, in onCreate. Setting it to false after that point leaves the bar showing.
     */
    var isShowActionBar = true
    /**
     * The context the system passed in, kept unwrapped.
     */
    lateinit var contextBase: Context
    lateinit var contextLocale: Context
    /**
     * Set in onCreate and compared in onResume to detect a language change.
     */
    var localeLanguageAtStart: String? = null
    /**
     * Null until onCreateOptionsMenu runs. onConfigurationChanged only rebuilds the menu when this
     * is set.
     */
    var menu: Menu? = null

    /**
     * Subclass hook that fills the menu. It can be called again with the same, already filled menu
     * after a configuration change.
     */
    open fun createOptionsMenu(menu: Menu): Menu {
        return menu
    }


    /**
     * Replaces the process-wide default handler each time an activity of this type is constructed.
     */
    init {
        Thread.setDefaultUncaughtExceptionHandler(LoggingUncaughtExceptionHandler())
    }

    override fun attachBaseContext(newBase: Context) {
        contextBase = newBase
        contextLocale = Log.createLocaleContext(newBase)
        // The locale-wrapped context, not newBase, becomes the base, so resources resolve in the
        // app's language.
        super.attachBaseContext(contextLocale)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The stored locale overrides the locale the system configuration carries.
        val locale = PrintAppPreferences(1, this, false).locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newConfig.setLocale(locale)
            newConfig.setLayoutDirection(locale)
        } else {
            newConfig.locale = locale
            newConfig.setLayoutDirection(locale)
        }
        // super must receive the already modified configuration.
        super.onConfigurationChanged(newConfig)
        menu?.let { menu ->
            createOptionsMenu(menu)
            invalidateOptionsMenu()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val options = PrintAppPreferences(1, this, false)
        // The theme and default locale must be set before super.onCreate, or views would inflate
        // with the old ones.
        setTheme(options.getMaterialTheme(this))
        Locale.setDefault(PrintAppPreferences(1, this, false).locale)
        super.onCreate(savedInstanceState)
        localeLanguageAtStart = options.locale.language
        try {
            // If the bar is of another type, the cast throws, and the exception is caught and
            // logged below.
            val actionBar = supportActionBar as WindowDecorActionBar?
            if (actionBar != null) {
                val info = packageManager.getActivityInfo(this.componentName, PackageManager.GET_META_DATA)
                val title = info.labelRes
                val icon = info.icon
                // labelRes is 0 when no label is set; in that case the existing title stays.
                if (title != 0) {
                    actionBar.title = " " + this.getString(title)
                }
                actionBar.setIcon(icon)
                actionBar.setDisplayShowTitleEnabled(true)
                // hide() marks the bar hidden by the app, so it is not repeated on a hidden bar.
                if (!isShowActionBar && actionBar.isShowing) {
                    actionBar.hide()
                }
            }
        } catch (e: Exception) {
            // A decoration failure is logged, and the screen is still created.
            Log.logError(e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = createOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        Locale.setDefault(PrintAppPreferences(1, this, false).locale)
        val options = PrintAppPreferences(1, this, false)

        // Rebuild the screen when the app language was changed while it was in the background
        if (localeLanguageAtStart != options.locale.language && !isFinishing) {
            recreate()
        }
    }

    /**
     * The activity title is set even when there is no action bar. The subtitle is prefixed with
     * two spaces.
     */
    fun setActionBarSubtitle(title: CharSequence) {
        super.setTitle(title)
        val actionBar = supportActionBar as WindowDecorActionBar? ?: return
        actionBar.setSubtitle("  $title")
        actionBar.setDisplayShowTitleEnabled(true)
    }

    fun setActionBarTitle(title: String) {
        super.setTitle(title)
        val actionBar = supportActionBar as WindowDecorActionBar? ?: return
        actionBar.setTitle(" $title")
        actionBar.setDisplayShowTitleEnabled(true)
    }

}
