// Stand-in for the sync library's raw-table schema: how a synced row would be written to (put) or
// removed from (delete) one of the app's own tables; BrileFenDatabase applies downloaded rows through them.
package com.brilefen.db.schema

class Schema(val rawTables: List<RawTable>)

class RawTable(
    val name: String,
    val put: PendingStatement,
    val delete: PendingStatement,
)

class PendingStatement(
    val sql: String,
    val parameters: List<PendingStatementParameter>,
)

sealed class PendingStatementParameter {
    // The synced row's id.
    object Id : PendingStatementParameter()

    // A column of the synced row's data.
    class Column(val name: String) : PendingStatementParameter()
}
