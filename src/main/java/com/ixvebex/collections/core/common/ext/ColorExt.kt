/*
 * Colour helpers for hex strings and for readable text colour. Each helper comes as a plain
 * function and as an extension of the same name.
 */
package com.ixvebex.collections.core.common.ext

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

/** Reads a colour string such as "#RRGGBB" or "#AARRGGBB"; null when it is null, blank or unreadable. */
fun parseColor(hex: String?): Color? =
    if (hex.isNullOrBlank()) null
    else runCatching { Color(android.graphics.Color.parseColor(hex.trim())) }.getOrNull()

@JvmName("parseColorExt")
fun String?.parseColor(): Color? = parseColor(this)

/** "#RRGGBB" of this colour (alpha dropped). */
fun Color.toHex(): String = String.format("#%06X", 0xFFFFFF and toArgb())

/** Black on light colours, white on dark ones. */
fun getContrastingTextColor(color: Color): Color =
    if (color.luminance() > 0.5f) Color.Black else Color.White

/**
 * This name avoids the same JVM clash with the plain getContrastingTextColor(Color).
 */
@JvmName("getContrastingTextColorExt")
fun Color.getContrastingTextColor(): Color = getContrastingTextColor(this)
