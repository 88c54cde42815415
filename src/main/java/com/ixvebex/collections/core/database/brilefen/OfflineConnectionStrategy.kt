/*
 * Prepares the database for local-only use: it installs the schema, then creates triggers on the
 * given database, and never connects.
 */
package com.ixvebex.collections.core.database.brilefen

import com.brilefen.BrileFenDatabase

class OfflineConnectionStrategy : BrileFenConnectionStrategy {
    override suspend fun initialize(database: BrileFenDatabase) {
        BrileFenClient.initializeSchema()
        BrileFenTriggers.createAllTriggers(database)
    }
}
