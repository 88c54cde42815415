package com.ixvebex.collections.debug.utils

import android.util.Log
import com.ixvebex.collections.debug.data.repository.DebugRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Useful debug functions for database inspection and debugging
 */
object DatabaseDebugUtils {
    
    private const val TAG = "DatabaseDebug"
    
    /**
     * Prints all database migration history and complete database schema information to logs (Debug Utility)
     * Includes user tables, BrileFen internal tables, and migration history
     * Call this method from anywhere in your app to get detailed migration/schema info
     */
    fun printAllDatabaseMigrations() {
        // The scope is not kept, so this call returns before anything is logged and the job cannot
        // be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val debugRepository = DebugRepository()
                
                Log.d(TAG, "=== DATABASE MIGRATION HISTORY ===")
                
                // Get database info
                Log.d(TAG, "\n--- DATABASE INFO ---")
                val dbInfo = debugRepository.getDatabaseInfo()
                dbInfo.forEach { tableRow ->
                    val info = tableRow.columns.entries.joinToString(", ") { "${it.key}: ${it.value}" }
                    Log.d(TAG, info)
                }
                
                // Get ALL tables including BrileFen internal
                Log.d(TAG, "\n--- ALL TABLES (Including Internal) ---")
                val allTables = debugRepository.getAllDatabaseTables()
                allTables.forEach { table ->
                    Log.d(TAG, "Table: ${table.name} (${table.rowCount} rows)")
                }
                
                // Get BrileFen internal tables specifically
                Log.d(TAG, "\n--- BRILEFEN INTERNAL TABLES ---")
                // Fetched once and reused for the sample-data section below.
                val brileFenTables = debugRepository.getBrileFenInternalTables()
                brileFenTables.forEach { table ->
                    Log.d(TAG, "BrileFen Table: ${table.name} (${table.rowCount} rows)")
                }
                
                // Get database schema (ALL CREATE statements)
                Log.d(TAG, "\n--- COMPLETE DATABASE SCHEMA (All CREATE statements) ---")
                val schema = debugRepository.getDatabaseSchema()
                schema.forEach { tableRow ->
                    val type = tableRow.columns["type"]
                    val name = tableRow.columns["name"]
                    val sql = tableRow.columns["sql"]
                    if (!sql.isNullOrBlank()) {
                        // Only reached for entries with SQL text; those with null or blank sql are
                        // not logged at all.
                        Log.d(TAG, "$type: $name")
                        Log.d(TAG, "SQL: $sql")
                        Log.d(TAG, "---")
                    }
                }
                
                // Try to read data from BrileFen tables
                Log.d(TAG, "\n--- SAMPLE DATA FROM BRILEFEN TABLES ---")
                // Caps output at five tables and three rows each; a table with 10 rows logs 3
                // rows, then "... and 7 more rows".
                brileFenTables.take(5).forEach { table -> // Only show first 5
                    Log.d(TAG, "\nData from ${table.name}:")
                    // A failed read is logged and skips only this table, so the loop goes on to
                    // the next one.
                    try {
                        val tableData = debugRepository.getTableData(table.name)
                        tableData.take(3).forEach { row ->
                            val rowData = row.columns.entries.joinToString(", ") { "${it.key}: ${it.value}" }
                            Log.d(TAG, "  Row: $rowData")
                        }
                        if (tableData.size > 3) {
                            Log.d(TAG, "  ... and ${tableData.size - 3} more rows")
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "  Error reading data: ${e.message}")
                    }
                }
                
                Log.d(TAG, "=== END DATABASE MIGRATION HISTORY ===")
                
            } catch (e: Exception) {
                // A failure outside the per-table reads ends the whole report, and lines already
                // logged stay in the log.
                Log.e(TAG, "Error printing database migrations", e)
            }
        }
    }
    
    /**
     * Quick method to print just the schema (Debug Utility)
     * Shows type, name and CREATE statement of each schema entry
     */
    fun printDatabaseSchema() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val debugRepository = DebugRepository()
                
                Log.d(TAG, "=== COMPLETE DATABASE SCHEMA ===")
                val schema = debugRepository.getDatabaseSchema()
                schema.forEach { row ->
                    val type = row.columns["type"]
                    val name = row.columns["name"]
                    val sql = row.columns["sql"]
                    Log.d(TAG, "\n$type: $name")
                    // Unlike the full report, the type and name line is logged even when sql is
                    // null or blank.
                    if (!sql.isNullOrBlank()) {
                        Log.d(TAG, sql)
                    }
                }
                Log.d(TAG, "\n=== END SCHEMA ===")
                
            } catch (e: Exception) {
                Log.e(TAG, "Error printing database schema", e)
            }
        }
    }
}
