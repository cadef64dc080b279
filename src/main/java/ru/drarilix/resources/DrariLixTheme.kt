/*
 * Builds the app's Material 3 theme. DrariLixTheme picks a theme name from its argument or from a
 * stored preference, maps that name to a light or dark color scheme and a matching custom widget
 * palette, provides the palette through a composition local, and wraps the content in
 * MaterialTheme. The ColorKt constants hold Compose colors in their packed form as Long values;
 * toULong() turns each one back into a Color without changing its bits. Nested content reads the
 * palette from LocalCustomColorsPalette, and it gets an unspecified widget color only when no
 * DrariLixTheme is above it.
 */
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
 * Arguments are positional and follow the parameter order of lightColorScheme, from primary
 * through scrim, so each ColorKt value must stay in its slot or it will color the wrong role.
 */
private val LightColors = lightColorScheme(
    Color(ColorKt.md_theme_light_primary.toULong()),
    Color(ColorKt.md_theme_light_onPrimary.toULong()),
    Color(ColorKt.md_theme_light_primaryContainer.toULong()),
    Color(ColorKt.md_theme_light_onPrimaryContainer.toULong()),
    Color(ColorKt.md_theme_light_inversePrimary.toULong()),
    Color(ColorKt.md_theme_light_secondary.toULong()),
    Color(ColorKt.md_theme_light_onSecondary.toULong()),
    Color(ColorKt.md_theme_light_secondaryContainer.toULong()),
    Color(ColorKt.md_theme_light_onSecondaryContainer.toULong()),
    Color(ColorKt.md_theme_light_tertiary.toULong()),
    Color(ColorKt.md_theme_light_onTertiary.toULong()),
    Color(ColorKt.md_theme_light_tertiaryContainer.toULong()),
    Color(ColorKt.md_theme_light_onTertiaryContainer.toULong()),
    Color(ColorKt.md_theme_light_background.toULong()),
    Color(ColorKt.md_theme_light_onBackground.toULong()),
    Color(ColorKt.md_theme_light_surface.toULong()),
    Color(ColorKt.md_theme_light_onSurface.toULong()),
    Color(ColorKt.md_theme_light_surfaceVariant.toULong()),
    Color(ColorKt.md_theme_light_onSurfaceVariant.toULong()),
    Color(ColorKt.md_theme_light_surfaceTint.toULong()),
    Color(ColorKt.md_theme_light_inverseSurface.toULong()),
    Color(ColorKt.md_theme_light_inverseOnSurface.toULong()),
    Color(ColorKt.md_theme_light_error.toULong()),
    Color(ColorKt.md_theme_light_onError.toULong()),
    Color(ColorKt.md_theme_light_errorContainer.toULong()),
    Color(ColorKt.md_theme_light_onErrorContainer.toULong()),
    Color(ColorKt.md_theme_light_outline.toULong()),
    Color(ColorKt.md_theme_light_outlineVariant.toULong()),
    Color(ColorKt.md_theme_light_scrim.toULong()),
)

/**
 * The same positional order as LightColors, filled from the dark constants.
 */
private val DarkColors = darkColorScheme(
    Color(ColorKt.md_theme_dark_primary.toULong()),
    Color(ColorKt.md_theme_dark_onPrimary.toULong()),
    Color(ColorKt.md_theme_dark_primaryContainer.toULong()),
    Color(ColorKt.md_theme_dark_onPrimaryContainer.toULong()),
    Color(ColorKt.md_theme_dark_inversePrimary.toULong()),
    Color(ColorKt.md_theme_dark_secondary.toULong()),
    Color(ColorKt.md_theme_dark_onSecondary.toULong()),
    Color(ColorKt.md_theme_dark_secondaryContainer.toULong()),
    Color(ColorKt.md_theme_dark_onSecondaryContainer.toULong()),
    Color(ColorKt.md_theme_dark_tertiary.toULong()),
    Color(ColorKt.md_theme_dark_onTertiary.toULong()),
    Color(ColorKt.md_theme_dark_tertiaryContainer.toULong()),
    Color(ColorKt.md_theme_dark_onTertiaryContainer.toULong()),
    Color(ColorKt.md_theme_dark_background.toULong()),
    Color(ColorKt.md_theme_dark_onBackground.toULong()),
    Color(ColorKt.md_theme_dark_surface.toULong()),
    Color(ColorKt.md_theme_dark_onSurface.toULong()),
    Color(ColorKt.md_theme_dark_surfaceVariant.toULong()),
    Color(ColorKt.md_theme_dark_onSurfaceVariant.toULong()),
    Color(ColorKt.md_theme_dark_surfaceTint.toULong()),
    Color(ColorKt.md_theme_dark_inverseSurface.toULong()),
    Color(ColorKt.md_theme_dark_inverseOnSurface.toULong()),
    Color(ColorKt.md_theme_dark_error.toULong()),
    Color(ColorKt.md_theme_dark_onError.toULong()),
    Color(ColorKt.md_theme_dark_errorContainer.toULong()),
    Color(ColorKt.md_theme_dark_onErrorContainer.toULong()),
    Color(ColorKt.md_theme_dark_outline.toULong()),
    Color(ColorKt.md_theme_dark_outlineVariant.toULong()),
    Color(ColorKt.md_theme_dark_scrim.toULong()),
)

/**
 * CustomColorsPalette takes the raw packed Long, the same encoding produced by
 * Color.Unspecified.value.toLong() below.
 */
private val LightCustomColorsPalette = CustomColorsPalette(ColorKt.md_theme_light_widget)

private val DarkCustomColorsPalette = CustomColorsPalette(ColorKt.md_theme_dark_widget)

/**
 * Used only when no DrariLixTheme is above in the tree, giving an unspecified widget color.
 */
private val LocalCustomColorsPalette = staticCompositionLocalOf {
    CustomColorsPalette(Color.Unspecified.value.toLong())
}

/**
 * darkTheme true forces the dark scheme and false forces the light one; null defers to the "Theme"
 * entry in the "Global" preferences.
 */
@Composable
fun DrariLixTheme(
    darkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    val theme = when (darkTheme) {
        null -> {
            // System dark mode exists from API 29 on, so only those devices default to following
            // it; older ones default to Light.
            val defaultTheme = if (Build.VERSION.SDK_INT >= 29) "System" else "Light"
            LocalContext.current.getSharedPreferences("Global", Context.MODE_PRIVATE)
                .getString("Theme", defaultTheme) ?: defaultTheme
        }
        true -> "Black"
        false -> "Light"
    }
    // Only "Black" and "System" are recognised; any other stored string, including an unknown one,
    // falls back to the light scheme. "System" tests the night bits of the current uiMode, so the
    // scheme follows the device's dark-mode setting.
    val colorScheme = when (theme) {
        "Black" -> DarkColors
        "System" -> if ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) DarkColors else LightColors
        else -> LightColors
    }
    // Chosen by the same rules as colorScheme, so the widget color always matches the active
    // scheme.
    val customColorsPalette = when (theme) {
        "Black" -> DarkCustomColorsPalette
        "System" -> if ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) DarkCustomColorsPalette else LightCustomColorsPalette
        else -> LightCustomColorsPalette
    }
    // The provider wraps MaterialTheme, so content sees both the custom palette and the Material
    // color scheme.
    CompositionLocalProvider(LocalCustomColorsPalette provides customColorsPalette) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
