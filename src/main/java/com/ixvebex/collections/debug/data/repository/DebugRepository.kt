/*
 * Reads the structure and contents of the BrileFen SQLite database through the inherited
 * brileFenDb for debug display. Table listings query sqlite_master for names, then run one COUNT
 * query per table. Row data and metadata come back as TableRow maps keyed by column or label.
 * Every dynamic table name goes through quoteIdentifier before it is spliced into SQL, since
 * identifiers cannot be bound as query arguments.
 */
package com.ixvebex.collections.debug.data.repository

import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.repositories.BaseRepository

class DebugRepository : BaseRepository() {

    /**
     * Get all table names from the BrileFen database
     */
    suspend fun getDatabaseTables(): List<TableInfo> {
        // Excludes SQLite's own bookkeeping tables, unlike getAllDatabaseTables.
        val tableNamesSql = "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'"

        val tableNames = brileFenDb.getAll(tableNamesSql, emptyList()) { cursor ->
            cursor.getString("name")
        }

        // Counts run one after another, so N tables cost N+1 queries.
        return tableNames.map { tableName ->
            val rowCount = getTableRowCount(tableName)
            TableInfo(tableName, rowCount)
        }
    }

    /**
     * Get all data from a specific table
     */
    suspend fun getTableData(tableName: String): List<TableRow> {
        // Column names are read first because the row mapper reads each cell by name.
        val columns = getTableColumns(tableName)
        if (columns.isEmpty()) return emptyList()

        val sql = "SELECT * FROM ${quoteIdentifier(tableName)}"

        return brileFenDb.getAll(sql, emptyList()) { cursor ->
            val rowData = mutableMapOf<String, String?>()
            columns.forEach { column ->
                try {
                    rowData[column] = cursor.getStringOptional(column)
                } catch (e: Exception) {
                    // A failing cell is stored as error text so the rest of the row is still
                    // returned.
                    rowData[column] = "[ERROR: ${e.message}]"
                }
            }
            TableRow(rowData)
        }
    }

    /**
     * Get column names for a table
     */
    private suspend fun getTableColumns(tableName: String): List<String> {
        // Each result row describes one column, and its "name" field holds the column name.
        val sql = "PRAGMA table_info(${quoteIdentifier(tableName)})"

        return brileFenDb.getAll(sql, emptyList()) { cursor ->
            cursor.getString("name")
        }
    }

    /**
     * Get row count for a table
     */
    private suspend fun getTableRowCount(tableName: String): Int {
        // Any failure, for example an unreadable table, becomes 0, so 0 can mean empty or
        // unreadable.
        return try {
            brileFenDb.get("SELECT COUNT(*) FROM ${quoteIdentifier(tableName)}", emptyList()) { cursor ->
                cursor.getString(0)?.toIntOrNull() ?: 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Quotes a table name as an SQL identifier so it cannot alter the statement
     */
    private fun quoteIdentifier(name: String): String {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
        // stays one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\""
    }

    /**
     * Get ALL tables from the database (including system tables)
     */
    suspend fun getAllDatabaseTables(): List<TableInfo> {
        // Includes sqlite_-prefixed tables, so counts are also taken for SQLite's internal tables.
        val allTablesSql = "SELECT name FROM sqlite_master WHERE type='table'"

        val allTableNames = brileFenDb.getAll(allTablesSql, emptyList()) { cursor ->
            cursor.getString("name")
        }

        return allTableNames.map { tableName ->
            val rowCount = getTableRowCount(tableName)
            TableInfo(tableName, rowCount)
        }
    }

    /**
     * Get the complete schema of the database including all objects
     */
    suspend fun getDatabaseSchema(): List<TableRow> {
        // Lists every schema object, such as tables, indexes and triggers, sorted by type and then
        // name.
        val schemaSql = "SELECT type, name, tbl_name, sql FROM sqlite_master ORDER BY type, name"

        return brileFenDb.getAll(schemaSql, emptyList()) { cursor ->
            TableRow(
                mapOf(
                    "type" to cursor.getStringOptional("type"),
                    "name" to cursor.getStringOptional("name"),
                    "table_name" to cursor.getStringOptional("tbl_name"),
                    "sql" to cursor.getStringOptional("sql")
                )
            )
        }
    }

    /**
     * Get BrileFen specific tables (internal BrileFen tables)
     */
    suspend fun getBrileFenInternalTables(): List<TableInfo> {
        // Same listing and counting flow as getDatabaseTables, but the name filter is a LIKE
        // pattern.
        val psTablesSql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'ps_%'"

        val psTableNames = brileFenDb.getAll(psTablesSql, emptyList()) { cursor ->
            cursor.getString("name")
        }

        return psTableNames.map { tableName ->
            val rowCount = getTableRowCount(tableName)
            TableInfo(tableName, rowCount)
        }
    }

    /**
     * Get database information
     */
    suspend fun getDatabaseInfo(): List<TableRow> {
        val infoList = mutableListOf<TableRow>()

        // Schema version
        try {
            val schemaVersion = brileFenDb.get("PRAGMA schema_version", emptyList()) { cursor ->
                cursor.getString(0) ?: "unknown"
            }
            infoList.add(TableRow(mapOf("info" to "Schema Version", "value" to schemaVersion)))
        } catch (e: Exception) {
            // A failed row carries an "error" key in place of "value".
            infoList.add(TableRow(mapOf("info" to "Schema Version", "error" to e.message)))
        }

        // User version
        try {
            val userVersion = brileFenDb.get("PRAGMA user_version", emptyList()) { cursor ->
                cursor.getString(0) ?: "unknown"
            }
            infoList.add(TableRow(mapOf("info" to "User Version", "value" to userVersion)))
        } catch (e: Exception) {
            infoList.add(TableRow(mapOf("info" to "User Version", "error" to e.message)))
        }

        // Application ID
        try {
            val applicationId = brileFenDb.get("PRAGMA application_id", emptyList()) { cursor ->
                cursor.getString(0) ?: "unknown"
            }
            infoList.add(TableRow(mapOf("info" to "Application ID", "value" to applicationId)))
        } catch (e: Exception) {
            infoList.add(TableRow(mapOf("info" to "Application ID", "error" to e.message)))
        }

        // Always holds three rows, in the order schema version, user version and application ID.
        return infoList
    }
}
