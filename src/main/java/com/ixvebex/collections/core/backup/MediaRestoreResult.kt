/*
 * Bundles media SQL queries, primary image paths keyed by string, and saved file paths.
 */
package com.ixvebex.collections.core.backup

import com.ixvebex.collections.core.database.queries.SqlQuery

internal data class MediaRestoreResult(
    val mediaQueries: List<SqlQuery>,
    val primaryImagePaths: Map<String, String>,
    val savedFilePaths: List<String>
)
