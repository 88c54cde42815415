/*
 * Converts loosely typed values to BigDecimal or Boolean, returning null for unsupported types or
 * unparsable strings.
 */
@file:JvmName("FieldParsersKt")

package com.ixvebex.collections.core.data.model.field

import java.math.BigDecimal

/**
 * Doubles go through valueOf, so 0.1 becomes 0.1 rather than its long binary expansion.
 */
fun Any?.asBigDecimalOrNull(): BigDecimal? = when (this) {
    is BigDecimal -> this
    is Double -> BigDecimal.valueOf(this)
    is Float -> BigDecimal.valueOf(toDouble())
    is Long -> BigDecimal.valueOf(this)
    is Int -> BigDecimal.valueOf(toLong())
    is String -> toBigDecimalOrNull()
    else -> null
}

/**
 * Strings must be exactly "true" or "false"; "TRUE" or "yes" give null.
 */
fun Any?.asBooleanOrNull(): Boolean? = when (this) {
    is Boolean -> this
    is String -> toBooleanStrictOrNull()
    else -> null
}
