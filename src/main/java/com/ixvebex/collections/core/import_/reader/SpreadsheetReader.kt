/*
 * Declares how headers and data rows are read from a spreadsheet in pages, and how the source is
 * released.
 */
package com.ixvebex.collections.core.import_.reader

import com.ixvebex.collections.core.import_.model.SpreadsheetRow

interface SpreadsheetReader {
    suspend fun readHeaders(): List<String>
    suspend fun readRows(limit: Int? = null, offset: Int = 0): List<SpreadsheetRow>
    suspend fun getTotalRowCount(): Int
    fun close()
}
