package com.ixvebex.collections.core.import_.model

/**
 * One data row of a spreadsheet: [rowIndex] is zero-based after the header, [cells] is keyed by
 * header text.
 */
data class SpreadsheetRow(
    val rowIndex: Int,
    val cells: Map<String, String?>,
)
