/*
 * Shared Json settings: unknown keys are skipped when decoding, and default values are still
 * written when encoding.
 */
package com.ixvebex.collections.core.utils

import kotlinx.serialization.json.Json

/** The one Json set-up used to store field attributes and collection preferences as text. */
object JsonParser {
    val instance: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
