/*
 * Builds the app's light and dark Material 3 colour schemes once, as private top-level values, and
 * applies one of them to composed content. DrariLixTheme picks a scheme from useDarkTheme, which
 * defaults to the system dark-mode setting. It then wraps the content in MaterialTheme, so
 * descendants read their colours through MaterialTheme.colorScheme. Both schemes are filled role
 * by role from the ColorKt constants of this package.
 */
package ru.drarilix.catalog.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Light scheme. Every Material 3 role is set explicitly, so no library default colour shows
 * through. The md_theme_light_* values come from ColorKt in this package.
 */
private val LightColors = lightColorScheme(
    primary = Color(ColorKt.md_theme_light_primary.toULong()),
    onPrimary = Color(ColorKt.md_theme_light_onPrimary.toULong()),
    primaryContainer = Color(ColorKt.md_theme_light_primaryContainer.toULong()),
    onPrimaryContainer = Color(ColorKt.md_theme_light_onPrimaryContainer.toULong()),
    inversePrimary = Color(ColorKt.md_theme_light_inversePrimary.toULong()),
    secondary = Color(ColorKt.md_theme_light_secondary.toULong()),
    onSecondary = Color(ColorKt.md_theme_light_onSecondary.toULong()),
    secondaryContainer = Color(ColorKt.md_theme_light_secondaryContainer.toULong()),
    onSecondaryContainer = Color(ColorKt.md_theme_light_onSecondaryContainer.toULong()),
    tertiary = Color(ColorKt.md_theme_light_tertiary.toULong()),
    onTertiary = Color(ColorKt.md_theme_light_onTertiary.toULong()),
    tertiaryContainer = Color(ColorKt.md_theme_light_tertiaryContainer.toULong()),
    onTertiaryContainer = Color(ColorKt.md_theme_light_onTertiaryContainer.toULong()),
    background = Color(ColorKt.md_theme_light_background.toULong()),
    onBackground = Color(ColorKt.md_theme_light_onBackground.toULong()),
    surface = Color(ColorKt.md_theme_light_surface.toULong()),
    onSurface = Color(ColorKt.md_theme_light_onSurface.toULong()),
    surfaceVariant = Color(ColorKt.md_theme_light_surfaceVariant.toULong()),
    onSurfaceVariant = Color(ColorKt.md_theme_light_onSurfaceVariant.toULong()),
    surfaceTint = Color(ColorKt.md_theme_light_surfaceTint.toULong()),
    inverseSurface = Color(ColorKt.md_theme_light_inverseSurface.toULong()),
    inverseOnSurface = Color(ColorKt.md_theme_light_inverseOnSurface.toULong()),
    error = Color(ColorKt.md_theme_light_error.toULong()),
    onError = Color(ColorKt.md_theme_light_onError.toULong()),
    errorContainer = Color(ColorKt.md_theme_light_errorContainer.toULong()),
    onErrorContainer = Color(ColorKt.md_theme_light_onErrorContainer.toULong()),
    outline = Color(ColorKt.md_theme_light_outline.toULong()),
    outlineVariant = Color(ColorKt.md_theme_light_outlineVariant.toULong()),
    scrim = Color(ColorKt.md_theme_light_scrim.toULong()),
)


/**
 * Dark counterpart of LightColors, with the same roles set from the md_theme_dark_* constants.
 * Color(ULong) takes each number as Compose's packed colour value as it stands, so every ColorKt
 * constant must already be in that packed form. A role left out here would take darkColorScheme's
 * own default while the light scheme still sets it.
 */
private val DarkColors = darkColorScheme(
    primary = Color(ColorKt.md_theme_dark_primary.toULong()),
    onPrimary = Color(ColorKt.md_theme_dark_onPrimary.toULong()),
    primaryContainer = Color(ColorKt.md_theme_dark_primaryContainer.toULong()),
    onPrimaryContainer = Color(ColorKt.md_theme_dark_onPrimaryContainer.toULong()),
    inversePrimary = Color(ColorKt.md_theme_dark_inversePrimary.toULong()),
    secondary = Color(ColorKt.md_theme_dark_secondary.toULong()),
    onSecondary = Color(ColorKt.md_theme_dark_onSecondary.toULong()),
    secondaryContainer = Color(ColorKt.md_theme_dark_secondaryContainer.toULong()),
    onSecondaryContainer = Color(ColorKt.md_theme_dark_onSecondaryContainer.toULong()),
    tertiary = Color(ColorKt.md_theme_dark_tertiary.toULong()),
    onTertiary = Color(ColorKt.md_theme_dark_onTertiary.toULong()),
    tertiaryContainer = Color(ColorKt.md_theme_dark_tertiaryContainer.toULong()),
    onTertiaryContainer = Color(ColorKt.md_theme_dark_onTertiaryContainer.toULong()),
    background = Color(ColorKt.md_theme_dark_background.toULong()),
    onBackground = Color(ColorKt.md_theme_dark_onBackground.toULong()),
    surface = Color(ColorKt.md_theme_dark_surface.toULong()),
    onSurface = Color(ColorKt.md_theme_dark_onSurface.toULong()),
    surfaceVariant = Color(ColorKt.md_theme_dark_surfaceVariant.toULong()),
    onSurfaceVariant = Color(ColorKt.md_theme_dark_onSurfaceVariant.toULong()),
    surfaceTint = Color(ColorKt.md_theme_dark_surfaceTint.toULong()),
    inverseSurface = Color(ColorKt.md_theme_dark_inverseSurface.toULong()),
    inverseOnSurface = Color(ColorKt.md_theme_dark_inverseOnSurface.toULong()),
    error = Color(ColorKt.md_theme_dark_error.toULong()),
    onError = Color(ColorKt.md_theme_dark_onError.toULong()),
    errorContainer = Color(ColorKt.md_theme_dark_errorContainer.toULong()),
    onErrorContainer = Color(ColorKt.md_theme_dark_onErrorContainer.toULong()),
    outline = Color(ColorKt.md_theme_dark_outline.toULong()),
    outlineVariant = Color(ColorKt.md_theme_dark_outlineVariant.toULong()),
    scrim = Color(ColorKt.md_theme_dark_scrim.toULong()),
)

/**
 * Theme wrapper for screens. Passing useDarkTheme overrides the system setting: for example, true
 * gives DarkColors even in system light mode. When the argument is omitted, isSystemInDarkTheme is
 * read on each composition, so a change of system mode swaps the scheme. Only colours are
 * customised, and typography and shapes stay at MaterialTheme's defaults.
 */
@Composable
fun DrariLixTheme(
    useDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The two prebuilt scheme objects are chosen by reference rather than rebuilt, so every
    // recomposition reuses the same instances. False selects the light scheme and true the dark
    // one.
    val colorScheme = when {
        !useDarkTheme -> LightColors
        else -> DarkColors
    }


    // MaterialTheme makes the chosen scheme the current one for everything composed inside
    // content.
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
