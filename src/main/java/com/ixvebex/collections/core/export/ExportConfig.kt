/*
 * Holds the collection, the chosen field mappings and the file name for one export.
 */
package com.ixvebex.collections.core.export

import com.ixvebex.collections.ui.export.ExportFieldMapping

data class ExportConfig(
    val collectionId: String,
    val selectedFields: List<ExportFieldMapping>,
    val fileName: String
)
