// Stand-in for the sync library's result cursor: the current row of a read, by column index or by
// column name, over an Android Cursor.
package com.brilefen.db

import android.database.Cursor

interface SqlCursor {
    // By index, NULL reads as null.
    fun getString(index: Int): String?
    fun getLong(index: Int): Long?
    fun getDouble(index: Int): Double?

    // Column name to index; where a name repeats, its first column.
    val columnNames: Map<String, Int>
}

internal class AndroidSqlCursor(private val cursor: Cursor) : SqlCursor {
    override fun getString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)
    override fun getLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
    override fun getDouble(index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)

    override val columnNames: Map<String, Int> by lazy {
        buildMap { cursor.columnNames.forEachIndexed { i, name -> getOrPut(name) { i } } }
    }
}

private fun SqlCursor.indexOf(name: String): Int =
    columnNames[name] ?: throw IllegalArgumentException("No column '$name' in the result")

private fun <T> SqlCursor.notNull(name: String, value: T?): T =
    value ?: throw IllegalStateException("Column '$name' is NULL")

// By name, the plain form throws on NULL and the Optional form returns null (also for a column the read
// does not select).
fun SqlCursor.getString(name: String): String = notNull(name, getString(indexOf(name)))

fun SqlCursor.getStringOptional(name: String): String? = columnNames[name]?.let { getString(it) }

fun SqlCursor.getLong(name: String): Long = notNull(name, getLong(indexOf(name)))

fun SqlCursor.getBoolean(name: String): Boolean = notNull(name, getLong(indexOf(name))) != 0L

fun SqlCursor.getBooleanOptional(name: String): Boolean? = columnNames[name]?.let { getLong(it) }?.let { it != 0L }

fun SqlCursor.getDoubleOptional(name: String): Double? = columnNames[name]?.let { getDouble(it) }
