/*
 * Bundles media SQL queries, folder image paths keyed by string, and saved file paths.
 */
package com.ixvebex.collections.core.backup

import com.ixvebex.collections.core.database.queries.SqlQuery

internal data class FolderMediaRestoreResult(
    val mediaQueries: List<SqlQuery>,
    val folderImagePaths: Map<String, String>,
    val savedFilePaths: List<String>
)
