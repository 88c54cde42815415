// Stand-in for the sync library's query API, as the app calls it: statements and reads with
// parameters bound by position, and write transactions. BrileFenDatabase runs it on Android's
// own SQLite.
package com.brilefen.db

interface Queries {
    // Runs one statement (DDL, DML or a PRAGMA assignment); returns the rows an INSERT, UPDATE or
    // DELETE changed, else 0.
    suspend fun execute(sql: String, parameters: List<Any?> = emptyList()): Long

    // Maps the first row; throws BrileFenException when there is none.
    suspend fun <RowType> get(sql: String, parameters: List<Any?>, mapper: (SqlCursor) -> RowType): RowType

    suspend fun <RowType> getAll(sql: String, parameters: List<Any?>, mapper: (SqlCursor) -> RowType): List<RowType>

    // Maps the first row, or returns null when there is none.
    suspend fun <RowType> getOptional(sql: String, parameters: List<Any?>, mapper: (SqlCursor) -> RowType): RowType?

    // Commits when the callback returns; rolls back and rethrows when it throws.
    suspend fun <R> writeTransaction(callback: ThrowableTransactionCallback<R>): R
}

fun interface ThrowableTransactionCallback<R> {
    fun execute(transaction: Transaction): R
}

// The open write transaction; its statements run on the thread that began it.
interface Transaction {
    fun execute(sql: String, parameters: List<Any?> = emptyList()): Long
}
