/*
 * A table's name paired with its number of rows.
 */
package com.ixvebex.collections.debug.data.repository

data class TableInfo(
    val name: String,
    val rowCount: Int,
)
