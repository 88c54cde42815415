/*
 * One import problem tied to a spreadsheet row and its fields.
 */
package com.ixvebex.collections.core.import_.report

data class ErrorEntry(
    val rowIndex: Int,
    val errorType: ErrorType,
    val message: String,
    val affectedFields: List<String>
)
