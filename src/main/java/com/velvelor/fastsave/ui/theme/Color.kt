/*
 * Opaque colour constants, written as 0xAARRGGBB with alpha FF, that Theme.kt maps onto the
 * Material 3 dark and light colour schemes, kept here as brand, dark, light and semantic groups.
 */
package com.velvelor.fastsave.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette
val BrandIndigo = Color(0xFF4F46E5)
val BrandIndigoLight = Color(0xFF818CF8)
val BrandCyan = Color(0xFF06B6D4)
val BrandCyanLight = Color(0xFF38BDF8)
val BrandViolet = Color(0xFF7C3AED)
val BrandAccentPink = Color(0xFFF43F5E)

// Dark palette
val DarkBackground = Color(0xFF0A0E17)
val DarkSurface = Color(0xFF131A29)
val DarkSurfaceVariant = Color(0xFF1C2538)
val DarkBorder = Color(0xFF26334A)
val DarkTextPrimary = Color(0xFFF8FAFC)
val DarkTextSecondary = Color(0xFF94A3B8)

// Light palette
val LightBackground = Color(0xFFF6F8FC)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFEEF2F7)
val LightBorder = Color(0xFFE2E8F0)
val LightTextPrimary = Color(0xFF0F172A)
val LightTextSecondary = Color(0xFF475569)

// Semantic Colors
val SuccessGreen = Color(0xFF10B981)
val WarningAmber = Color(0xFFF59E0B)
val ErrorRed = Color(0xFFEF4444)
/**
 * The two error containers are chosen by the matching scheme in Theme.kt, while ErrorRed is shared
 * by both schemes.
 */
val ErrorContainerLight = Color(0xFFFEE2E2)
val ErrorContainerDark = Color(0xFF451111)
