package com.ixvebex.collections.core.validation

/**
 * SMART picks URL_OR_TEXT or STRICT_NUMERIC by content, else uppercases.
 */
enum class SanitizeMode {
    SMART,
    STRICT_NUMERIC,
    URL_OR_TEXT,
    GS1_PRESERVE_FNC1 // keeps GS char (U+001D)
}
