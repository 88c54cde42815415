/*
 * The final outcome of an import, pairing status and counts with its failed rows.
 */
package com.ixvebex.collections.core.import_.executor

data class ImportResult(
    val status: ImportStatus,
    val summary: ImportSummary,
    val invalidRows: List<RowResult.Invalid>,
    val errorRows: List<RowResult.Error>,
)
