/*
 * Base for repositories that write to the BrileFen database. writeTransaction runs a batch of SQL
 * queries in one transaction, then marks auto-backup data as changed in a background job. The
 * preferences manager comes lazily from DI.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.ThrowableTransactionCallback
import com.ixvebex.collections.appScope
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.di.DI
import kotlinx.coroutines.launch

open class BaseRepository(
    protected val brileFenDb: BrileFenDatabase = BrileFenClient.database
) {
    /**
     * If DI throws, the error is printed and null is cached, so lookup is never retried and change
     * flags are skipped.
     */
    private val preferencesManager: PreferencesManager? by lazy {
        try {
            DI.providePreferencesManager()
        } catch (e:Exception){
            e.printStackTrace()
            null
        }
    }

    // Runs all queries atomically in a single write transaction.
    suspend fun writeTransaction(queries: List<SqlQuery>) {
        brileFenDb.writeTransaction(ThrowableTransactionCallback { tx ->
            queries.forEach { query -> tx.execute(query.sql, query.parameters) }
        })
        // Reached only if writeTransaction returns without throwing.
        notifyDataChanged()
    }

    private fun notifyDataChanged() {
        // This is fire-and-forget: the caller does not wait for the flag to be stored. Errors are
        // caught here so they never reach appScope.
        appScope.launch {
            try {
                preferencesManager?.setHasAutoBackupDataChanged(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
