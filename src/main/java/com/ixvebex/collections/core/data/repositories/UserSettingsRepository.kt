/*
 * Reads, upserts and deletes per-user settings stored as JSON strings under a key. Each query is
 * scoped to the current user's id from authManager. Writes go through BaseRepository's
 * writeTransaction, while reads query the database directly and keep only the first matching row.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getString
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.database.queries.usersettings.DeleteSettingSqlQuery
import com.ixvebex.collections.core.database.queries.usersettings.GetSettingIdSqlQuery
import com.ixvebex.collections.core.database.queries.usersettings.GetSettingValueSqlQuery
import com.ixvebex.collections.core.database.queries.usersettings.InsertSettingSqlQuery
import com.ixvebex.collections.core.database.queries.usersettings.UpdateSettingSqlQuery
import com.ixvebex.collections.core.utils.uuid

import java.time.Instant

class UserSettingsRepository(
    private val authManager: IAuthManager,
    brileFenDb: BrileFenDatabase = BrileFenClient.database
) : BaseRepository(brileFenDb) {

    suspend fun selectValueJsonOrNull(key: String): String? {
        val user = authManager.getCurrentUser()
        val query = GetSettingValueSqlQuery(user.id, key)
        // Returns null when no row matches, and if several rows match, only the first is used.
        return brileFenDb.getAll(query.sql, query.parameters) { it.getString("value") }.firstOrNull()
    }

    suspend fun insertOrReplace(key: String, valueJson: String) {
        val user = authManager.getCurrentUser()
        // Instant.toString gives ISO-8601 UTC text, which is stored as the write time for both the
        // update and the insert.
        val now = Instant.now().toString()
        val idQuery = GetSettingIdSqlQuery(user.id, key)
        val existingId = brileFenDb.getAll(idQuery.sql, idQuery.parameters) { it.getString("id") }.firstOrNull()
        // Update the existing row for this key, otherwise insert a new one
        val sqlQuery: SqlQuery = if (existingId != null) {
            UpdateSettingSqlQuery(existingId, valueJson, now)
        } else {
            // A fresh uuid becomes the new row's id, stored with the user id and key.
            InsertSettingSqlQuery(
                uuid(),
                user.id,
                key,
                valueJson,
                now
            )
        }
        writeTransaction(listOf(sqlQuery))
    }

    suspend fun deleteByKey(key: String) {
        val user = authManager.getCurrentUser()
        // Runs as a single-statement write transaction, like the upsert.
        writeTransaction(listOf(DeleteSettingSqlQuery(user.id, key)))
    }
}
