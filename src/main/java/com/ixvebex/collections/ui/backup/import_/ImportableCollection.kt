/*
 * Plain data for one collection listed in a backup manifest.
 */
package com.ixvebex.collections.ui.backup.import_

data class ImportableCollection(
    val id: String,
    val name: String,
    val itemCount: Long,
    val fieldCount: Long,
    val jsonFile: String
)
