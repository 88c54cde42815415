/*
 * Serializable crop aspect choices, each encoded in JSON by its constant name.
 */
package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.Serializable

@Serializable
enum class CropAspect {
    FREE, SQUARE, PORTRAIT, LANDSCAPE
}
