package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.json.Json

/**
 * Encodes and decodes typed [SettingSpec] values to/from JSON strings.
 *
 * The encoder always emits default values; the decoder uses
 * `ignoreUnknownKeys = true`.
 */
object SettingsSerializer {

    private val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
        // Null properties are left out when encoding, and missing nullable fields decode as null.
        explicitNulls = false
    }

    /** Encodes [value] for the given [spec] to a JSON string. */
    fun <T> encode(spec: SettingSpec<T>, value: T): String =
        json.encodeToString(spec.serializer, value)

    /**
     * Decodes [raw] JSON to a [T] value for the given [spec].
     *
     * Returns [SettingSpec.default] when [raw] is `null` or when decoding throws
     * any error, so callers never need to handle parse failures.
     */
    fun <T> decodeOrDefault(spec: SettingSpec<T>, raw: String?): T {
        if (raw == null) return spec.default
        return try {
            json.decodeFromString(spec.serializer, raw)
        } catch (t: Throwable) {
            t.printStackTrace()
            spec.default
        }
    }
}
