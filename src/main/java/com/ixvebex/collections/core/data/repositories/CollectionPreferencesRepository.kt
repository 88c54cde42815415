/*
 * Stores and reads each user's sort and view preferences for a collection in the BrileFen
 * database, keeping both as JSON strings in one row. Every query is scoped by the current user's
 * id from the auth manager, read fresh on each call. Reads go through getCollectionPreferences,
 * which maps cursor rows to CollectionPreferences and keeps the first. getSortConfig and
 * getViewConfig decode that row's JSON and fall back to empty defaults.
 * updateCollectionPreferences reads first, then writes either an update or a create query in its
 * own transaction.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getString
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.model.CollectionPreferences
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.collectionpreferences.CreateCollectionPreferencesSqlQuery
import com.ixvebex.collections.core.database.queries.collectionpreferences.GetCollectionPreferencesSqlQuery
import com.ixvebex.collections.core.database.queries.collectionpreferences.UpdateCollectionPreferencesSqlQuery
import com.ixvebex.collections.core.utils.JsonParser
import com.ixvebex.collections.core.utils.uuid
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * The database defaults to the shared BrileFenClient instance and is passed to BaseRepository,
 * which supplies writeTransaction and the brileFenDb used for reads.
 */
class CollectionPreferencesRepository (
    private val authManager: IAuthManager,
    brileFenDb: BrileFenDatabase = BrileFenClient.database
): BaseRepository(brileFenDb) {

    private fun sortConfigToJson(sortConfigData: List<SortConfigData>): String {
        return JsonParser.instance.encodeToString(sortConfigData)
    }

    // Blank or empty-array JSON yields an empty list; parse failures are logged and also yield an empty list
    private inline fun <reified T> jsonToConfigData(jsonString: String): List<T> {
        if (jsonString.isBlank() || jsonString == "[]") return emptyList()
        return try {
            JsonParser.instance.decodeFromString(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun viewConfigToJson(viewConfig: ViewConfig): String {
        return JsonParser.instance.encodeToString(viewConfig)
    }

    private fun jsonToViewConfig(jsonString: String): ViewConfig {
        // A blank string or "{}" returns a default ViewConfig without parsing, and a decode
        // failure is printed and also gives the default, so callers never see an exception from
        // bad stored JSON.
        if (jsonString.isBlank() || jsonString == "{}") return ViewConfig()
        return try {
            JsonParser.instance.decodeFromString(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
            ViewConfig()
        }
    }

    /**
     * Only builds the query object, without running it, so callers can run it themselves or
     * combine it with other queries.
     */
    fun getCollectionPreferencesSqlQuery(collectionId: String): GetCollectionPreferencesSqlQuery {
        return GetCollectionPreferencesSqlQuery(
            userId = authManager.getCurrentUser().id,
            collectionId = collectionId
        )
    }

    fun createCollectionPreferencesSqlQuery(
        collectionId: String,
        sortConfigData: List<SortConfigData>,
        viewConfig: ViewConfig
    ): CreateCollectionPreferencesSqlQuery {
        val userId = authManager.getCurrentUser().id
        val sortConfigJson = sortConfigToJson(sortConfigData)
        val viewConfigJson = viewConfigToJson(viewConfig)
        // A new uuid is generated on each call, so two create queries for the same collection
        // carry different row ids.
        val id = uuid()
        return CreateCollectionPreferencesSqlQuery(
            id = id,
            userId = userId,
            collectionId = collectionId,
            sortConfig = sortConfigJson,
            viewConfig = viewConfigJson
        )
    }

    suspend fun updateCollectionPreferences(
        collectionId: String,
        sortConfigData: List<SortConfigData>,
        viewConfig: ViewConfig
    ) {
        val userId = authManager.getCurrentUser().id
        val sortConfigJson = sortConfigToJson(sortConfigData)
        val viewConfigJson = viewConfigToJson(viewConfig)
        // Whether a row exists for this user and collection decides the branch: non-null leads to
        // an update, null to an insert.
        val currentPreferences = getCollectionPreferences(collectionId)

        if (currentPreferences != null) {
            // The update is matched by user id and collection id and sets only the two JSON
            // columns, so the row's id stays as first created.
            val updateSqlQuery = UpdateCollectionPreferencesSqlQuery(
                userId = userId,
                collectionId = collectionId,
                sortConfig = sortConfigJson,
                viewConfig = viewConfigJson
            )
            writeTransaction(listOf(updateSqlQuery))
        }
        else {
            val createSqlQuery = createCollectionPreferencesSqlQuery(collectionId, sortConfigData, viewConfig)
            writeTransaction(listOf(createSqlQuery))
        }
    }

    suspend fun getCollectionPreferences(collectionId: String): CollectionPreferences? {
        val sqlQuery = getCollectionPreferencesSqlQuery(collectionId)
        // getAll returns every matching row; firstOrNull yields null when there is none and keeps
        // only the first when several match.
        return brileFenDb.getAll<CollectionPreferences>(
            sql = sqlQuery.sql,
            parameters = sqlQuery.parameters
        ) { cursor -> CollectionPreferences(
            id = cursor.getString("id"),
            userId = cursor.getString("user_id"),
            collectionId = cursor.getString("collection_id"),
            sortConfig = cursor.getString("sort_config"),
            viewConfig = cursor.getString("view_config")
        ) }.firstOrNull()
    }

    suspend fun getSortConfig(collectionId: String): List<SortConfigData> {
        val preferences = getCollectionPreferences(collectionId)
        // A missing row and stored JSON that is empty or fails to parse all give an empty list, so
        // callers cannot tell these cases apart.
        return if (preferences != null) {
            jsonToSortConfigData(preferences.sortConfig)
        } else {
            emptyList()
        }
    }

    suspend fun getViewConfig(collectionId: String): ViewConfig {
        val preferences = getCollectionPreferences(collectionId)
        return if (preferences != null) {
            jsonToViewConfig(preferences.viewConfig)
        } else {
            ViewConfig()
        }
    }

    /**
     * Follows the same rules as the generic jsonToConfigData: for example, a stored "[]" returns
     * an empty list without invoking the parser.
     */
    private fun jsonToSortConfigData(jsonString: String): List<SortConfigData> {
        if (jsonString.isBlank() || jsonString == "[]") return emptyList()
        return try {
            JsonParser.instance.decodeFromString(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
