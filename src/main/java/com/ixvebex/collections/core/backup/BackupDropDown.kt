/*
 * Serializable drop-down option record: label, optional color, sort position and default flag.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupDropDown(
    val id: String,
    val label: String,
    val color: String?,
    val sortIndex: Int,
    val isDefault: Boolean
)
