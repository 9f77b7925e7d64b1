/*
 * Builds two fixed Material 3 colour schemes from the Color.kt palette and a composable theme
 * wrapper that picks one by the dark flag and hands it, with the shared Typography, to
 * MaterialTheme. Outside preview tooling it also matches the system bar icon style to the chosen
 * mode. The flag defaults to the system setting, so callers pass it only to force a mode.
 */
package com.velvelor.fastsave.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Roles not named here keep the darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = BrandIndigoLight,
    onPrimary = Color(0xFF0F172A),
    primaryContainer = BrandViolet,
    onPrimaryContainer = Color.White,
    secondary = BrandCyanLight,
    onSecondary = Color(0xFF0F172A),
    secondaryContainer = DarkSurfaceVariant,
    onSecondaryContainer = BrandCyanLight,
    background = DarkBackground,
    surface = DarkSurface,
    surfaceVariant = DarkSurfaceVariant,
    onBackground = DarkTextPrimary,
    onSurface = DarkTextPrimary,
    onSurfaceVariant = DarkTextSecondary,
    error = ErrorRed,
    errorContainer = ErrorContainerDark,
    onErrorContainer = Color(0xFFFCA5A5),
    outline = DarkBorder,
    outlineVariant = Color(0xFF1E2A3F)
)

/**
 * Sets the same roles as the dark scheme, so switching mode swaps every listed role together;
 * other roles keep lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = BrandIndigo,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEEF2FF),
    onPrimaryContainer = BrandIndigo,
    secondary = BrandCyan,
    onSecondary = Color.White,
    secondaryContainer = LightSurfaceVariant,
    onSecondaryContainer = Color(0xFF0E7490),
    background = LightBackground,
    surface = LightSurface,
    surfaceVariant = LightSurfaceVariant,
    onBackground = LightTextPrimary,
    onSurface = LightTextPrimary,
    onSurfaceVariant = LightTextSecondary,
    error = ErrorRed,
    errorContainer = ErrorContainerLight,
    onErrorContainer = Color(0xFF991B1B),
    outline = LightBorder,
    outlineVariant = Color(0xFFCBD5E1)
)

@Composable
fun VideoDownloaderTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val view = LocalView.current
    // isInEditMode is true in layout previews, which have no real window, so bar styling is
    // skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful recomposition, so the bar style is reapplied
        // whenever darkTheme changes.
        SideEffect {
            // The as? cast gives null when the view's context is not an Activity, and then nothing
            // is changed.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                val insetsController = WindowCompat.getInsetsController(window, view)
                // Light bars mean dark icons, so darkTheme = false sets both flags to true.
                insetsController.isAppearanceLightStatusBars = !darkTheme
                insetsController.isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
