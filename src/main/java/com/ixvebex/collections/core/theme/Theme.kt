/*
 * Chooses the Material 3 colour scheme from the user's saved theme mode and publishes through
 * LocalIsDarkTheme whether that scheme is dark. There are three fixed schemes: light, dark, and
 * AMOLED, which is the dark scheme with its background and surface colours replaced. The AppTheme
 * object derives extra app colours from whichever scheme is current, so those colours follow the
 * mode too.
 */
package com.ixvebex.collections.core.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import com.ixvebex.collections.core.common.ThemeMode
import com.ixvebex.collections.core.data.repositories.PreferencesManager

/** True inside [AppTheme] when the dark or AMOLED scheme is in use. */
val LocalIsDarkTheme = staticCompositionLocalOf { false }

private val LightColors = lightColorScheme(
    primary = Primary,
    secondary = Secondary,
    background = Background,
    onBackground = OnBackground,
    surface = Surface,
    onSurface = OnSurface,
    surfaceVariant = SurfaceVariant,
    onSurfaceVariant = OnSurfaceVariant,
    surfaceContainerLow = SurfaceContainerLow,
    surfaceContainerHigh = SurfaceContainerHigh,
    error = Error,
    onError = OnError,
    errorContainer = ErrorContainer,
    onErrorContainer = OnErrorContainer,
)

private val DarkColors = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = DarkOnPrimary,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = DarkOnPrimaryContainer,
    secondary = DarkSecondary,
    onSecondary = DarkOnSecondary,
    secondaryContainer = DarkSecondaryContainer,
    onSecondaryContainer = DarkOnSecondaryContainer,
    tertiary = DarkTertiary,
    onTertiary = DarkOnTertiary,
    tertiaryContainer = DarkTertiaryContainer,
    onTertiaryContainer = DarkOnTertiaryContainer,
    background = DarkBackground,
    onBackground = DarkOnBackground,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
    surfaceContainerLow = DarkSurfaceContainerLow,
    surfaceContainerHigh = DarkSurfaceContainerHigh,
    error = DarkError,
    onError = DarkOnError,
    errorContainer = DarkErrorContainer,
    onErrorContainer = DarkOnErrorContainer,
    outline = DarkOutline,
    outlineVariant = DarkOutlineVariant,
)

/**
 * copy keeps every dark role except the five surface-style ones, so the primary, error and outline
 * colours are the same as in the dark scheme.
 */
private val AmoledColors = DarkColors.copy(
    background = AmoledBackground,
    surface = AmoledSurface,
    surfaceVariant = AmoledSurfaceVariant,
    surfaceContainerLow = AmoledSurfaceContainerLow,
    surfaceContainerHigh = AmoledSurfaceContainerHigh,
)

/**
 * The app's Material 3 theme. The scheme follows the theme mode saved in the general settings
 * (previews use the system setting).
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // In previews the preferences are not read at all, and the system dark setting decides the
    // scheme.
    val themeMode = if (LocalInspectionMode.current) {
        ThemeMode.SYSTEM
    } else {
        // remember keeps one flow and one collection across recompositions, instead of building a
        // new PreferencesManager on each pass.
        val modes = remember { PreferencesManager(context.applicationContext).getThemeMode() }
        // Until the stored mode arrives the theme is SYSTEM, so a saved light or dark choice can
        // briefly show the system scheme first.
        modes.collectAsState(initial = ThemeMode.SYSTEM).value
    }
    val systemDark = isSystemInDarkTheme()
    val colors = when (themeMode) {
        ThemeMode.LIGHT -> LightColors
        ThemeMode.DARK -> DarkColors
        ThemeMode.AMOLED -> AmoledColors
        ThemeMode.SYSTEM -> if (systemDark) DarkColors else LightColors
    }
    // The scheme is compared by reference, so anything other than the light scheme counts as dark.
    // SYSTEM on a dark device, DARK and AMOLED all provide true.
    CompositionLocalProvider(LocalIsDarkTheme provides (colors !== LightColors)) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}

/** App colours beyond the Material scheme, taken from it. */
data class AppColors(
    val text1: Color,
    val text2: Color,
    val headerBackground: Color,
    val labelOverlayBackground: Color,
    val activeColorBackground: Color,
)

/**
 * Read this only inside composition under AppTheme. Each access builds a new AppColors from the
 * current colorScheme. ReadOnlyComposable marks that the getter only reads composition state and
 * emits no UI. headerBackground and activeColorBackground both come from primaryContainer.
 */
object AppTheme {
    val colors: AppColors
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.colorScheme.let {
            AppColors(
                text1 = it.onPrimaryContainer,
                text2 = it.onSecondaryContainer,
                headerBackground = it.primaryContainer,
                labelOverlayBackground = it.secondaryContainer,
                activeColorBackground = it.primaryContainer,
            )
        }
}
