/*
 * Counts the folders whose parent_id is the given folder, which shows whether it has any direct
 * subfolders.
 */
package com.ixvebex.collections.core.database.queries.folders

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CheckFolderHasSubfoldersSqlQuery(
    val folderId: String
) : SqlQuery() {
    override val sql: String = "SELECT COUNT(*) as count FROM folders WHERE parent_id = ?"
    override val parameters: List<Any?> = listOf(folderId)
}
