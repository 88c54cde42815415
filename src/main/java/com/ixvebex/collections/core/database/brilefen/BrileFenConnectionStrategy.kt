/*
 * Contract for a single suspend setup step on a BrileFenDatabase; the implementations differ in
 * whether they connect for sync.
 */
package com.ixvebex.collections.core.database.brilefen

import com.brilefen.BrileFenDatabase

interface BrileFenConnectionStrategy {
    suspend fun initialize(database: BrileFenDatabase)
}
