package com.ixvebex.collections.ui.export

import com.ixvebex.collections.core.data.model.field.types.FieldType

/**
 * UI model for a single field row in the export field picker.
 *
 * @property fieldType may be null.
 * @property isSelected whether this field is included in the export.
 * @property orderIndex position of the field in the export.
 */
data class ExportFieldMapping(
    val fieldId: String,
    val label: String,
    val fieldType: FieldType?,
    val isSystemField: Boolean,
    val isSelected: Boolean,
    val orderIndex: Int,
    val isFolderField: Boolean = false
)
