/*
 * Hosts the catalog's Compose UI and keeps the language stored in print preferences applied to the
 * activity. The default locale is set from preferences before super.onCreate and the language in
 * use is saved; onResume compares it with the stored one and recreates the activity when they
 * differ, while configuration changes get the stored locale forced in. The launching intent's
 * Route extra is split into a start route and its parameters, which are handed to Content.
 */
package ru.drarilix.catalog.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import java.util.Locale
import ru.drarilix.common.Log
import ru.drarilix.common.DrariLixThread
import ru.drarilix.print.PrintAppPreferences

class MainActivity : AppCompatActivity()
{
    /**
     * Записывает язык приложения при запуске
     */
    var localeLanguageAtStart: String? = null
    //==========================================================================================

    init
    {
        // Runs on each construction of the activity, so the handler is installed before any
        // lifecycle callback.
        Thread.setDefaultUncaughtExceptionHandler(DrariLixThread())
    }
    //==========================================================================================
    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced with the one built by Log.createLocaleContext, so resources
        // are looked up through it from the start.
        super.attachBaseContext(Log.createLocaleContext(newBase))
    }

    override fun onConfigurationChanged(newConfig: Configuration)
    {
        // The locale is read from preferences, not from newConfig, so a system language change
        // cannot replace the app's chosen language.
        val printAppPreferences = PrintAppPreferences(1, this, false)
        val locale: Locale = printAppPreferences.locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newConfig.setLocale(locale)
            newConfig.setLayoutDirection(locale)
        } else {
            newConfig.locale = locale
            newConfig.setLayoutDirection(locale)
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        onCreateBase(savedInstanceState)
        val intentRoute = intent.getStringExtra("Route")
        val routeList = intentRoute?.split("/")
        // Example: Route "CatalogPage/12/3" gives start route "CatalogPage" and parameters "12/3";
        // a missing extra makes both null.
        val startRoute = intentRoute?.split("/")?.firstOrNull()

        val routeParams = if (routeList != null)
        {
            // With no slash the list has one item, the range 1..0 is empty and the parameters
            // become an empty string, not null.
            routeList.slice(IntRange(1, routeList.size-1)).joinToString("/")
        }
        else
        {
            null
        }
        setContent { onCreateContent(startRoute, routeParams) }
    }
    //==========================================================================================
    private fun onCreateBase(savedInstanceState: Bundle?)
    {
        //Устанавливаем локаль для изменения языка в главном фрагменте
        val printAppPreferences = PrintAppPreferences(1, this, false)
        // Must happen before super.onCreate so views and resources created during it already see
        // this locale.
        Locale.setDefault(PrintAppPreferences(1, this, false).locale)

        super.onCreate(savedInstanceState)

        //Сохраняем локаль
        localeLanguageAtStart = printAppPreferences.locale.language
    }
    //==========================================================================================
    @Composable
    private fun onCreateContent(intentRoute: String?, routeParams: String?)
    {
        Content(this, intentRoute, routeParams)
    }
    //==========================================================================================
    override fun onResume()
    {
        super.onResume()
        Locale.setDefault(PrintAppPreferences(1, this, false).locale)
        val prefs = PrintAppPreferences(1, this, false)
        //Пересоздаем активность, если изменился язык приложения
        if(localeLanguageAtStart != prefs.locale.language)
        {
            // The recreated activity runs onCreate again and saves the new language, so this check
            // does not repeat on the next resume.
            this.recreate()
        }
    }
    //==========================================================================================

    data class PageInfo(
        val route: String = "",
        val icon: ImageVector,
        val residDescr: Int,
        val residMainRes: Int? = null,
        val badge: (() -> String?)? = null
    )

    companion object
}
