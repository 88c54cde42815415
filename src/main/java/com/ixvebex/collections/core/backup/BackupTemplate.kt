package com.ixvebex.collections.core.backup

import kotlinx.serialization.Serializable

/** Wraps field layout metadata for backup export. */
@Serializable
data class BackupTemplate(
    val fields: List<BackupField>
)
