/*
 * Holds the app's fixed light and dark color schemes as static long constants, each the packed
 * value returned by Compose's ColorKt.Color(long) for a literal. The static initializer runs once,
 * when the class is first used, and assigns every field exactly once. Several fields reuse a local
 * instead of repeating a literal, so the surface colors always equal the background ones and the
 * light surface tint equals the light primary. The class is abstract and has no instance members,
 * so its fields are read through the class name.
 */
package ru.drarilix.resources;

public abstract class ColorKt {
    /**
     * Each field is static final, so Java requires the static block to assign it exactly once; a
     * new field that is not assigned there fails compilation.
     */
    public static final long md_theme_light_primary;
    public static final long md_theme_light_onPrimary;
    public static final long md_theme_light_primaryContainer;
    public static final long md_theme_light_onPrimaryContainer;
    public static final long md_theme_light_secondary;
    public static final long md_theme_light_onSecondary;
    public static final long md_theme_light_secondaryContainer;
    public static final long md_theme_light_onSecondaryContainer;
    public static final long md_theme_light_tertiary;
    public static final long md_theme_light_onTertiary;
    public static final long md_theme_light_tertiaryContainer;
    public static final long md_theme_light_onTertiaryContainer;
    public static final long md_theme_light_error;
    public static final long md_theme_light_errorContainer;
    public static final long md_theme_light_onError;
    public static final long md_theme_light_onErrorContainer;
    public static final long md_theme_light_background;
    public static final long md_theme_light_onBackground;
    public static final long md_theme_light_surface;
    public static final long md_theme_light_onSurface;
    public static final long md_theme_light_surfaceVariant;
    public static final long md_theme_light_onSurfaceVariant;
    public static final long md_theme_light_outline;
    public static final long md_theme_light_inverseOnSurface;
    public static final long md_theme_light_inverseSurface;
    public static final long md_theme_light_inversePrimary;
    public static final long md_theme_light_surfaceTint;
    public static final long md_theme_light_outlineVariant;
    public static final long md_theme_light_scrim;
    public static final long md_theme_light_widget;
    /**
     * The dark set mirrors the light one name for name; values for the same role are assigned
     * separately below.
     */
    public static final long md_theme_dark_primary;
    public static final long md_theme_dark_onPrimary;
    public static final long md_theme_dark_primaryContainer;
    public static final long md_theme_dark_onPrimaryContainer;
    public static final long md_theme_dark_secondary;
    public static final long md_theme_dark_onSecondary;
    public static final long md_theme_dark_secondaryContainer;
    public static final long md_theme_dark_onSecondaryContainer;
    public static final long md_theme_dark_tertiary;
    public static final long md_theme_dark_onTertiary;
    public static final long md_theme_dark_tertiaryContainer;
    public static final long md_theme_dark_onTertiaryContainer;
    public static final long md_theme_dark_error;
    public static final long md_theme_dark_errorContainer;
    public static final long md_theme_dark_onError;
    public static final long md_theme_dark_onErrorContainer;
    public static final long md_theme_dark_background;
    public static final long md_theme_dark_onBackground;
    public static final long md_theme_dark_surface;
    public static final long md_theme_dark_onSurface;
    public static final long md_theme_dark_surfaceVariant;
    public static final long md_theme_dark_onSurfaceVariant;
    public static final long md_theme_dark_outline;
    public static final long md_theme_dark_inverseOnSurface;
    public static final long md_theme_dark_inverseSurface;
    public static final long md_theme_dark_inversePrimary;
    public static final long md_theme_dark_surfaceTint;
    public static final long md_theme_dark_outlineVariant;
    public static final long md_theme_dark_scrim;
    public static final long md_theme_dark_widget;

    static {
        // Kept in a local so that the light primary and the light surface tint share one value.
        long lightPrimary = androidx.compose.ui.graphics.ColorKt.Color(4285353634L);
        md_theme_light_primary = lightPrimary;
        // The same literal recurs for the light on-primary, on-secondary, on-tertiary and on-error
        // fields; each is a separate call, so changing one does not change the others.
        md_theme_light_onPrimary = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
        md_theme_light_primaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4293647615L);
        md_theme_light_onPrimaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4280746072L);
        md_theme_light_secondary = androidx.compose.ui.graphics.ColorKt.Color(4284701552L);
        md_theme_light_onSecondary = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
        md_theme_light_secondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4293582583L);
        md_theme_light_onSecondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4280227882L);
        md_theme_light_tertiary = androidx.compose.ui.graphics.ColorKt.Color(4278215325L);
        md_theme_light_onTertiary = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
        md_theme_light_tertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4291814911L);
        md_theme_light_onTertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4278197556L);
        md_theme_light_error = androidx.compose.ui.graphics.ColorKt.Color(4290386458L);
        md_theme_light_errorContainer = androidx.compose.ui.graphics.ColorKt.Color(4294957782L);
        md_theme_light_onError = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
        md_theme_light_onErrorContainer = androidx.compose.ui.graphics.ColorKt.Color(4282449922L);
        // Shared through a local by the light background and light surface, so these two always
        // match.
        long lightBackground = androidx.compose.ui.graphics.ColorKt.Color(68718949119L);
        md_theme_light_background = lightBackground;
        md_theme_light_onBackground = androidx.compose.ui.graphics.ColorKt.Color(4280549466L);
        md_theme_light_surface = lightBackground;
        // Light on-background and on-surface repeat the same literal rather than sharing a local,
        // so they must be edited together to stay equal.
        md_theme_light_onSurface = androidx.compose.ui.graphics.ColorKt.Color(4280549466L);
        md_theme_light_surfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(4293452011L);
        md_theme_light_onSurfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(4282991950L);
        md_theme_light_outline = androidx.compose.ui.graphics.ColorKt.Color(4286215551L);
        md_theme_light_inverseOnSurface = androidx.compose.ui.graphics.ColorKt.Color(4294372863L);
        md_theme_light_inverseSurface = androidx.compose.ui.graphics.ColorKt.Color(4281998705L);
        // This literal is also used for the dark primary and the dark surface tint, and the light
        // primary literal reappears as the dark inverse primary, so the two schemes trade these
        // roles.
        md_theme_light_inversePrimary = androidx.compose.ui.graphics.ColorKt.Color(4292131839L);
        androidx.compose.ui.graphics.ColorKt.Color(4278190080L);
        md_theme_light_surfaceTint = lightPrimary;
        // Same literal as the dark on-surface-variant, while the light on-surface-variant literal
        // is reused for the dark surface variant and the dark outline variant.
        md_theme_light_outlineVariant = androidx.compose.ui.graphics.ColorKt.Color(4291544271L);
        // The light and dark scrim use the same literal.
        md_theme_light_scrim = androidx.compose.ui.graphics.ColorKt.Color(4278190080L);
        md_theme_light_widget = androidx.compose.ui.graphics.ColorKt.Color(4294769663L);
        md_theme_dark_primary = androidx.compose.ui.graphics.ColorKt.Color(4292131839L);
        md_theme_dark_onPrimary = androidx.compose.ui.graphics.ColorKt.Color(4282195057L);
        md_theme_dark_primaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4283708809L);
        // Each dark on-container literal matches the light container of the same group: primary,
        // secondary, tertiary and error.
        md_theme_dark_onPrimaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4293647615L);
        md_theme_dark_secondary = androidx.compose.ui.graphics.ColorKt.Color(4291674843L);
        md_theme_dark_onSecondary = androidx.compose.ui.graphics.ColorKt.Color(4281609536L);
        md_theme_dark_secondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4283122520L);
        md_theme_dark_onSecondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4293582583L);
        md_theme_dark_tertiary = androidx.compose.ui.graphics.ColorKt.Color(4282557941L);
        md_theme_dark_onTertiary = androidx.compose.ui.graphics.ColorKt.Color(4278203221L);
        md_theme_dark_tertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4278209144L);
        md_theme_dark_onTertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(4291814911L);
        md_theme_dark_error = androidx.compose.ui.graphics.ColorKt.Color(4294948011L);
        md_theme_dark_errorContainer = androidx.compose.ui.graphics.ColorKt.Color(4287823882L);
        md_theme_dark_onError = androidx.compose.ui.graphics.ColorKt.Color(4285071365L);
        md_theme_dark_onErrorContainer = androidx.compose.ui.graphics.ColorKt.Color(4294957782L);
        // Shared through a local by the dark background and dark surface; the dark
        // inverse-on-surface repeats the same literal separately.
        long darkBackground = androidx.compose.ui.graphics.ColorKt.Color(4279505432L);
        md_theme_dark_background = darkBackground;
        // The dark on-background, on-surface and inverse surface all use this one literal.
        md_theme_dark_onBackground = androidx.compose.ui.graphics.ColorKt.Color(4293320937L);
        md_theme_dark_surface = darkBackground;
        md_theme_dark_onSurface = androidx.compose.ui.graphics.ColorKt.Color(4293320937L);
        md_theme_dark_surfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(4282991950L);
        md_theme_dark_onSurfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(4291544271L);
        md_theme_dark_outline = androidx.compose.ui.graphics.ColorKt.Color(4287925913L);
        md_theme_dark_inverseOnSurface = androidx.compose.ui.graphics.ColorKt.Color(4279505432L);
        md_theme_dark_inverseSurface = androidx.compose.ui.graphics.ColorKt.Color(4293320937L);
        md_theme_dark_inversePrimary = androidx.compose.ui.graphics.ColorKt.Color(4285353634L);
        androidx.compose.ui.graphics.ColorKt.Color(4278190080L);
        // The dark surface tint repeats the dark primary literal instead of reusing it, unlike the
        // light scheme, which shares its primary through a local.
        md_theme_dark_surfaceTint = androidx.compose.ui.graphics.ColorKt.Color(4292131839L);
        md_theme_dark_outlineVariant = androidx.compose.ui.graphics.ColorKt.Color(4282991950L);
        md_theme_dark_scrim = androidx.compose.ui.graphics.ColorKt.Color(4278190080L);
        // The widget colors have their own literals in each scheme and take no part in the sharing
        // above.
        md_theme_dark_widget = androidx.compose.ui.graphics.ColorKt.Color(4280821800L);
        androidx.compose.ui.graphics.ColorKt.Color(4287985101L);
    }
}
