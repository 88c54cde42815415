/*
 * The outcome of a single row as a sealed hierarchy, so a when expression over Success, Invalid
 * and Error can be exhaustive.
 */
package com.ixvebex.collections.core.import_.executor

sealed class RowResult {
    data class Success(
        val rowIndex: Int,
        val itemId: String,
    ) : RowResult()

    data class Invalid(
        val rowIndex: Int,
        val reasons: List<String>,
    ) : RowResult()

    /**
     * Keeps the thrown exception alongside its text.
     */
    data class Error(
        val rowIndex: Int,
        val error: String,
        val exception: Throwable,
    ) : RowResult()
}
