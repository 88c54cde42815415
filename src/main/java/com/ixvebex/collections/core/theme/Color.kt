/*
 * Declares fixed Compose colour constants for a light theme, a dark theme and a true-black dark
 * variant, plus two ordered palettes of preset colours. Every literal starts with the alpha byte
 * 0xFF, so each colour is fully opaque. The values are plain top-level vals with no shared state
 * and no call order; the two lists fix only the order in which their colours are indexed.
 */
package com.ixvebex.collections.core.theme

import androidx.compose.ui.graphics.Color

val Primary          = Color(0xFF1976D2)
val PrimaryVariant   = Color(0xFF1565C0)
val Secondary        = Color(0xFF03DAC6)
val SecondaryVariant = Color(0xFF018786)

// Neutral tones
val BlueGrey80  = Color(0xFFB0BEC5)
val Steel80     = Color(0xFF90A4AE)
val Concrete80  = Color(0xFFCFD8DC)
val Charcoal40  = Color(0xFF455A64)

// ── Surfaces ──────────────────────────────────────────────────────────────────
val Surface                   = Color(0xFFFFFFFF)
/**
 * OnSurface and OnBackground hold the same value, so body text reads the same on either light
 * background.
 */
val OnSurface                 = Color(0xFF1C1B1F)
val SurfaceVariant            = Color(0xFFEFECEC)
val OnSurfaceVariant          = Color(0xFF49454F)
/**
 * SurfaceContainerLow and SurfaceContainerHigh both equal Surface and Background, so in the light
 * theme containers are not set apart from the surface by colour.
 */
val SurfaceContainerLow       = Color(0xFFFFFFFF)
val SurfaceContainerHigh      = Color(0xFFFFFFFF)
val Background                = Color(0xFFFFFFFF)
val OnBackground              = Color(0xFF1C1B1F)

// ── Error / semantic ──────────────────────────────────────────────────────────
val Error                     = Color(0xFFBA1A1A)
/**
 * Uses the Material pairing in which each On value is the content colour drawn on top of the
 * matching Error value.
 */
val OnError                   = Color(0xFFFFFFFF)
val ErrorContainer            = Color(0xFFFFDAD6)
val OnErrorContainer          = Color(0xFF410002)

// ── Dark-mode color scheme ────────────────────────────────────────────────────
val DarkPrimary                = Color(0xFF8AB4F8)
val DarkOnPrimary              = Color(0xFF003258)
val DarkPrimaryContainer       = Color(0xFF004A77)
val DarkOnPrimaryContainer     = Color(0xFFD0E4FF)
val DarkSecondary              = Color(0xFF5FB3CC)
val DarkOnSecondary            = Color(0xFF00363D)
val DarkSecondaryContainer     = Color(0xFF004F58)
val DarkOnSecondaryContainer   = Color(0xFFB3EBFF)
val DarkTertiary               = Color(0xFFD0BCFF)
val DarkOnTertiary             = Color(0xFF3E2844)
val DarkTertiaryContainer      = Color(0xFF553E5C)
val DarkOnTertiaryContainer    = Color(0xFFFDD7FF)

/**
 * DarkOnBackground and DarkOnSurface share one value, and DarkSurfaceContainerLow repeats
 * DarkBackground.
 */
val DarkBackground             = Color(0xFF17212B)
val DarkOnBackground           = Color(0xFFE4E1E6)
val DarkSurface                = Color(0xFF1F2933)
val DarkOnSurface              = Color(0xFFE4E1E6)
val DarkSurfaceVariant         = Color(0xFF2C3A47)
val DarkOnSurfaceVariant       = Color(0xFFC8C5CA)
val DarkSurfaceContainerLow    = Color(0xFF17212B)
val DarkSurfaceContainerHigh   = Color(0xFF28343F)

val DarkError                  = Color(0xFFFFB4AB)
val DarkOnError                = Color(0xFF690005)
val DarkErrorContainer         = Color(0xFF93000A)
/**
 * DarkOnErrorContainer reuses the light ErrorContainer value.
 */
val DarkOnErrorContainer       = Color(0xFFFFDAD6)

val DarkOutline                = Color(0xFF939094)
/**
 * DarkOutlineVariant repeats the light OnSurfaceVariant value.
 */
val DarkOutlineVariant         = Color(0xFF49454F)

// ── AMOLED / true-black dark mode ─────────────────────────────────────────────
val AmoledBackground           = Color(0xFF000000)
/**
 * AmoledSurface matches AmoledBackground. Only background, surface and container slots are
 * declared for AMOLED; it has no primary, text or error colours of its own.
 */
val AmoledSurface              = Color(0xFF000000)
val AmoledSurfaceVariant       = Color(0xFF2A2A2A)
val AmoledSurfaceContainerLow  = Color(0xFF121212)
val AmoledSurfaceContainerHigh = Color(0xFF242424)

// ── Preset colours ────────────────────────────────────────────────────────────
val Red                       = Color(0xFFE53935)
val Pink                      = Color(0xFFD81B60)
val Orange                    = Color(0xFFFB8C00)
val Yellow                    = Color(0xFFFDD835)
val Green                     = Color(0xFF43A047)
val Blue                      = Color(0xFF1E88E5)
val Purple                    = Color(0xFF8E24AA)
val Teal                      = Color(0xFF00897B)

/**
 * The 8 field option colours, built from the preset constants above.
 */
val FieldOptionColors = listOf(Red, Pink, Orange, Yellow, Green, Teal, Blue, Purple)

// ── Collection pastel colours ─────────────────────────────────────────────────
val PastelBlue                = Color(0xFFBBDEFB)
val PastelPink                = Color(0xFFF8BBD0)
val PastelOrange              = Color(0xFFFFE0B2)
val PastelGreen               = Color(0xFFC8E6C9)
val PastelPurple              = Color(0xFFE1BEE7)
val PastelYellow              = Color(0xFFFFF9C4)
val PastelCyan                = Color(0xFFB2EBF2)
/**
 * Holds seven pastels in declaration order, from PastelBlue at index 0 to PastelCyan at index 6.
 * Choosing a colour with n % size makes n = 7 wrap back to PastelBlue.
 */
val CollectionPastelColors    = listOf(PastelBlue, PastelPink, PastelOrange, PastelGreen, PastelPurple, PastelYellow, PastelCyan)
