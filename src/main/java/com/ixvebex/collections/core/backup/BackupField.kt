/*
 * Serializable field definition holding its type, required flag, order, config text and nested
 * drop-down options.
 */
package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupField(
    val id: String,
    val label: String,
    val type: String,
    val required: Boolean,
    val orderIndex: Long,
    val systemKey: String?,
    val createdAt: String,
    val config: String,
    val dropDowns: List<BackupDropDown>
)
