package ru.drarilix.resources

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

/**
 * Arguments are positional, so their order must follow the parameters of lightColorScheme. Since
 * all are Color, a swap still compiles and silently changes roles. The same applies to DarkColors.
 */
private val LightColors = lightColorScheme(
    md_theme_light_primary,
    md_theme_light_onPrimary,
    md_theme_light_primaryContainer,
    md_theme_light_onPrimaryContainer,
    md_theme_light_inversePrimary,
    md_theme_light_secondary,
    md_theme_light_onSecondary,
    md_theme_light_secondaryContainer,
    md_theme_light_onSecondaryContainer,
    md_theme_light_tertiary,
    md_theme_light_onTertiary,
    md_theme_light_tertiaryContainer,
    md_theme_light_onTertiaryContainer,
    md_theme_light_background,
    md_theme_light_onBackground,
    md_theme_light_surface,
    md_theme_light_onSurface,
    md_theme_light_surfaceVariant,
    md_theme_light_onSurfaceVariant,
    md_theme_light_surfaceTint,
    md_theme_light_inverseSurface,
    md_theme_light_inverseOnSurface,
    md_theme_light_error,
    md_theme_light_onError,
    md_theme_light_errorContainer,
    md_theme_light_onErrorContainer,
    md_theme_light_outline,
    md_theme_light_outlineVariant,
    md_theme_light_scrim,
)

private val DarkColors = darkColorScheme(
    md_theme_dark_primary,
    md_theme_dark_onPrimary,
    md_theme_dark_primaryContainer,
    md_theme_dark_onPrimaryContainer,
    md_theme_dark_inversePrimary,
    md_theme_dark_secondary,
    md_theme_dark_onSecondary,
    md_theme_dark_secondaryContainer,
    md_theme_dark_onSecondaryContainer,
    md_theme_dark_tertiary,
    md_theme_dark_onTertiary,
    md_theme_dark_tertiaryContainer,
    md_theme_dark_onTertiaryContainer,
    md_theme_dark_background,
    md_theme_dark_onBackground,
    md_theme_dark_surface,
    md_theme_dark_onSurface,
    md_theme_dark_surfaceVariant,
    md_theme_dark_onSurfaceVariant,
    md_theme_dark_surfaceTint,
    md_theme_dark_inverseSurface,
    md_theme_dark_inverseOnSurface,
    md_theme_dark_error,
    md_theme_dark_onError,
    md_theme_dark_errorContainer,
    md_theme_dark_onErrorContainer,
    md_theme_dark_outline,
    md_theme_dark_outlineVariant,
    md_theme_dark_scrim,
)

private val LightCustomColorsPalette = CustomColorsPalette(md_theme_light_widget)

private val DarkCustomColorsPalette = CustomColorsPalette(md_theme_dark_widget)

/**
 * Used only when no DrariLixTheme is above in the tree, giving an unspecified widget color.
 */
private val LocalCustomColorsPalette = staticCompositionLocalOf {
    CustomColorsPalette(Color.Unspecified)
}

@Composable
fun DrariLixTheme(
    darkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    // A null darkTheme means the saved "Theme" preference decides. True or false override it.
    val theme = when (darkTheme) {
        null -> {
            // System dark mode exists from API 29, so older devices default to Light.
            val defaultTheme = if (Build.VERSION.SDK_INT >= 29) "System" else "Light"
            LocalContext.current.getSharedPreferences("Global", Context.MODE_PRIVATE)
                .getString("Theme", defaultTheme) ?: defaultTheme
        }
        true -> "Black"
        false -> "Light"
    }
    // Any value other than "Black" or "System" falls back to light. "System" follows the night
    // bits of the current configuration, so it changes with the device setting.
    val colorScheme = when (theme) {
        "Black" -> DarkColors
        "System" -> if ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) DarkColors else LightColors
        else -> LightColors
    }
    // Must make the same choice as colorScheme so widget colors match the scheme.
    val customColorsPalette = when (theme) {
        "Black" -> DarkCustomColorsPalette
        "System" -> if ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) DarkCustomColorsPalette else LightCustomColorsPalette
        else -> LightCustomColorsPalette
    }
    CompositionLocalProvider(LocalCustomColorsPalette provides customColorsPalette) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
