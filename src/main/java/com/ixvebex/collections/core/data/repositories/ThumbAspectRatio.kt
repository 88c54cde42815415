/*
 * Fixed thumbnail shapes, each carrying a numeric ratio, such as portrait 0.75.
 */
package com.ixvebex.collections.core.data.repositories

enum class ThumbAspectRatio(val ratio: Float) {
    SQUARE(1f),
    PORTRAIT(0.75f),
    LANDSCAPE(1.3333334f)
}
