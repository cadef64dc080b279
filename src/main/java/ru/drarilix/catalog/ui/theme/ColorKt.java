/*
 * Defines the app's Material color scheme as static constants, built through Compose's Color
 * factory and stored in its packed long form. There are two sets, light and dark, and both have
 * the same roles. The class holds no instance state, and its fields are set once, top to bottom,
 * when the class is first used. Many roles share a value, both within a set and across the two
 * sets, so changing one color may mean changing its partners as well.
 */
package ru.drarilix.catalog.ui.theme;

public abstract class ColorKt {

    /**
     * Light primary is reused as light surfaceTint and as dark inversePrimary. In turn, dark
     * primary is this set's inversePrimary, so the two sets mirror each other on this pair.
     */
    public static final long md_theme_light_primary = androidx.compose.ui.graphics.ColorKt.Color(0xFF6D4EA2L);
    public static final long md_theme_light_onPrimary = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFFFFFL);
    public static final long md_theme_light_primaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFEBDCFFL);
    public static final long md_theme_light_onPrimaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF270058L);
    public static final long md_theme_light_secondary = androidx.compose.ui.graphics.ColorKt.Color(0xFF635B70L);
    public static final long md_theme_light_onSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFFFFFL);
    public static final long md_theme_light_secondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFEADEF7L);
    public static final long md_theme_light_onSecondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF1F182AL);
    public static final long md_theme_light_tertiary = androidx.compose.ui.graphics.ColorKt.Color(0xFF00629DL);
    public static final long md_theme_light_onTertiary = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFFFFFL);
    public static final long md_theme_light_tertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFCFE5FFL);
    public static final long md_theme_light_onTertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF001D34L);
    public static final long md_theme_light_error = androidx.compose.ui.graphics.ColorKt.Color(0xFFBA1A1AL);
    public static final long md_theme_light_errorContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFDAD6L);
    public static final long md_theme_light_onError = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFFFFFL);
    public static final long md_theme_light_onErrorContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF410002L);
    /**
     * Light background and surface hold the same value, and so do onBackground and onSurface
     * below. Keep each pair in step when editing.
     */
    public static final long md_theme_light_background = androidx.compose.ui.graphics.ColorKt.Color(0xFFFF7F2FFL);
    public static final long md_theme_light_onBackground = androidx.compose.ui.graphics.ColorKt.Color(0xFF24005AL);
    public static final long md_theme_light_surface = androidx.compose.ui.graphics.ColorKt.Color(0xFFFF7F2FFL);
    public static final long md_theme_light_onSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFF24005AL);
    public static final long md_theme_light_surfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFFE8E0EBL);
    /**
     * This is the same value as dark surfaceVariant and dark outlineVariant.
     */
    public static final long md_theme_light_onSurfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFF49454EL);
    public static final long md_theme_light_outline = androidx.compose.ui.graphics.ColorKt.Color(0xFF7A757FL);
    public static final long md_theme_light_inverseOnSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFFF6EDFFL);
    public static final long md_theme_light_inverseSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFF3A1D71L);
    public static final long md_theme_light_inversePrimary = androidx.compose.ui.graphics.ColorKt.Color(0xFFD4BBFFL);
    /**
     * This is read during class initialization, which runs field initializers from top to bottom.
     * The primary field must therefore stay declared above this line, because Java rejects a plain
     * forward reference in a static initializer.
     */
    public static final long md_theme_light_surfaceTint = md_theme_light_primary;
    /**
     * This is the same value as dark onSurfaceVariant.
     */
    public static final long md_theme_light_outlineVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFFCBC4CFL);
    public static final long md_theme_light_scrim = androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);

    /**
     * The dark set starts here, and its primary equals light inversePrimary.
     */
    public static final long md_theme_dark_primary = androidx.compose.ui.graphics.ColorKt.Color(0xFFD4BBFFL);
    public static final long md_theme_dark_onPrimary = androidx.compose.ui.graphics.ColorKt.Color(0xFF3D1C71L);
    public static final long md_theme_dark_primaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF543589L);
    /**
     * Dark onPrimaryContainer reuses light primaryContainer. In the same way, dark
     * onSecondaryContainer, onTertiaryContainer and onErrorContainer reuse the matching light
     * container colors.
     */
    public static final long md_theme_dark_onPrimaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFEBDCFFL);
    public static final long md_theme_dark_secondary = androidx.compose.ui.graphics.ColorKt.Color(0xFFCDC2DBL);
    public static final long md_theme_dark_onSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFF342D40L);
    public static final long md_theme_dark_secondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF4B4358L);
    public static final long md_theme_dark_onSecondaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFEADEF7L);
    public static final long md_theme_dark_tertiary = androidx.compose.ui.graphics.ColorKt.Color(0xFF42A5F5L);
    public static final long md_theme_dark_onTertiary = androidx.compose.ui.graphics.ColorKt.Color(0xFF003355L);
    public static final long md_theme_dark_tertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF004A78L);
    public static final long md_theme_dark_onTertiaryContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFCFE5FFL);
    public static final long md_theme_dark_error = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFB4ABL);
    public static final long md_theme_dark_errorContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFF93000AL);
    public static final long md_theme_dark_onError = androidx.compose.ui.graphics.ColorKt.Color(0xFF690005L);
    public static final long md_theme_dark_onErrorContainer = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFDAD6L);
    /**
     * Dark background, surface and inverseOnSurface share one value, while onBackground, onSurface
     * and inverseSurface share another. The inverse pair is therefore the regular pair swapped.
     */
    public static final long md_theme_dark_background = androidx.compose.ui.graphics.ColorKt.Color(0xFF141218L);
    public static final long md_theme_dark_onBackground = androidx.compose.ui.graphics.ColorKt.Color(0xFFE6E0E9L);
    public static final long md_theme_dark_surface = androidx.compose.ui.graphics.ColorKt.Color(0xFF141218L);
    public static final long md_theme_dark_onSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFFE6E0E9L);
    /**
     * This is the same value as dark outlineVariant below.
     */
    public static final long md_theme_dark_surfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFF49454EL);
    public static final long md_theme_dark_onSurfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFFCBC4CFL);
    public static final long md_theme_dark_outline = androidx.compose.ui.graphics.ColorKt.Color(0xFF948E99L);
    public static final long md_theme_dark_inverseOnSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFF141218L);
    public static final long md_theme_dark_inverseSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFFE6E0E9L);
    public static final long md_theme_dark_inversePrimary = androidx.compose.ui.graphics.ColorKt.Color(0xFF6D4EA2L);
    /**
     * As with the light set, this depends on dark primary being declared above it.
     */
    public static final long md_theme_dark_surfaceTint = md_theme_dark_primary;
    public static final long md_theme_dark_outlineVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFF49454EL);
    public static final long md_theme_dark_scrim = androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);

    // Colors that are built but not kept in any field
    static {
        // These calls run once during class initialization, after every field initializer above,
        // because static initializers execute in source order.
        androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);
        androidx.compose.ui.graphics.ColorKt.Color(0xFFFCFBFFL);
        androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);
        androidx.compose.ui.graphics.ColorKt.Color(0xFF282828L);
        androidx.compose.ui.graphics.ColorKt.Color(0xFF9575CDL);
    }

}
