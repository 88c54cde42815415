package com.ixvebex.collections.debug.data.repository

/**
 * One row, keyed by column name, with every value held as a String (null for SQL NULL).
 */
data class TableRow(
    val columns: Map<String, String?>,
)
