/*
 * Serializable record pairing a field id with nullable option, text, number, date and boolean
 * values.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

/**
 * Number and date values are held as strings, not parsed types.
 */
@Serializable
data class BackupFieldValue(
    val fieldId: String,
    val optionId: String?,
    val valueText: String?,
    val valueNumber: String?,
    val valueDate: String?,
    val valueBool: Boolean?
)
