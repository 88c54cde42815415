/*
 * Result of auto-mapping, giving a target per header and the chosen folder header.
 */
package com.ixvebex.collections.core.import_.mapping

data class ColumnMapping(
    val mappings: Map<String, MappingTarget>,
    val folderColumnName: String? = null,
)
