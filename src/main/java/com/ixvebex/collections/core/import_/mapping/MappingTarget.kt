package com.ixvebex.collections.core.import_.mapping

/**
 * Where one spreadsheet column goes: nowhere, the folder path, or a field.
 */
sealed class MappingTarget {
    data object Unmapped : MappingTarget()
    data object Folder : MappingTarget()
    data class Field(val fieldId: String, val label: String) : MappingTarget()
}
