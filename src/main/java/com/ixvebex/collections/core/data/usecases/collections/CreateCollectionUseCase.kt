/*
 * Checks a collection name, then builds the queries that create the collection row, its system
 * fields and its preferences, and writes them all in one write transaction, returning the new id.
 * The preferences sort ascending by the system field whose key is Name and open in list mode with
 * visible fields left null. A blank name fails before any work is done, and any exception thrown
 * while building or writing is printed and returned as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.collections

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.ListConfig
import com.ixvebex.collections.core.data.repositories.SortConfigData
import com.ixvebex.collections.core.data.repositories.ViewConfig
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.utils.uuid
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateCollectionUseCase(
    private val collectionsRepository: CollectionsRepository,
    private val fieldsRepository: FieldsRepository,
    private val collectionPreferencesRepository: CollectionPreferencesRepository
) {

    suspend operator fun invoke(
        name: String,
        description: String? = null,
        color: String? = null,
        emoji: String? = null
    ): Result<String> {
        return try {
            // Whitespace-only names such as "  " also count as blank, so they return InvalidName
            // without calling any repository.
            if (name.isBlank()) return Result.Error(GeneralError.InvalidName)

            withContext(Dispatchers.IO) {
                val id = uuid()
                // One id ties the collection, its system fields and its preferences together,
                // while the timestamp goes only to the system field queries.
                val now = Instant.now().toString()

                val collectionQuery = collectionsRepository.createCollectionSqlQuery(
                    collectionId = id,
                    name = name,
                    color = color,
                    emoji = emoji
                )

                val systemFields = fieldsRepository.createSystemFieldSqlQueries(id, now)

                // If no system field carries the Name key, `!!` throws and the catch turns that
                // into Result.Error.
                val nameFieldQuery = systemFields.find { it.systemKey == SystemKey.Name.value }
                val preferencesQuery = collectionPreferencesRepository.createCollectionPreferencesSqlQuery(
                    collectionId = id,
                    sortConfigData = listOf(SortConfigData(
                        fieldId = nameFieldQuery!!.id,
                        direction = "ASC"
                    )),
                    viewConfig = ViewConfig(
                        currentMode = "LIST",
                        listConfig = ListConfig(visibleFields = null),
                    )
                )

                // The list puts the collection query first, then the system fields, then the
                // preferences query that refers to the Name field's id, and all of them go to a
                // single writeTransaction call.
                val queries: List<SqlQuery> = listOf(collectionQuery) + systemFields + listOf(preferencesQuery)
                collectionsRepository.writeTransaction(queries)

                Result.Success(id)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
