package com.ixvebex.collections.core.import_.model

/** What is known of a spreadsheet before its rows are read. */
data class SpreadsheetMetadata(
    val fileName: String,
    val totalRows: Int,
    val headers: List<String>,
)
