/*
 * Reads a field's dropdown options and builds the SQL query objects that create, update, delete,
 * reorder or reset them. The two read methods map each row to a Dropdown with the same columns,
 * narrowing sort_index from Long to Int. The builders only return query objects. deleteDropdown
 * and updateDropdownOrder are the only methods here that write, and each hands its queries to
 * writeTransaction from BaseRepository.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getBoolean
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.dropdown.CreateDropdownSqlQuery
import com.ixvebex.collections.core.database.queries.dropdown.DeleteDropdownItemSqlQuery
import com.ixvebex.collections.core.database.queries.dropdown.GetDropdownByIdSqlQuery
import com.ixvebex.collections.core.database.queries.dropdown.GetDropdownsSqlQuery
import com.ixvebex.collections.core.database.queries.dropdown.ResetDropdownDefaultFlagQuery
import com.ixvebex.collections.core.database.queries.dropdown.UpdateDropdownOrderSqlQuery
import com.ixvebex.collections.core.database.queries.dropdown.UpdateDropdownSqlQuery
import com.ixvebex.collections.core.utils.sanitise

import java.time.Instant
import java.util.UUID

class DropdownRepository (
    brileFenDb: BrileFenDatabase = BrileFenClient.database
    ): BaseRepository(brileFenDb) {
    /**
     * Passes the field id to GetDropdownsSqlQuery, whose SQL decides the row order. Color is the
     * only column read as optional, and is_default is read through getBoolean.
     */
    suspend fun getDropDowns(fieldId: String): List<Dropdown> {
        val query = GetDropdownsSqlQuery(fieldId)
        return brileFenDb.getAll(query.sql, query.parameters) { cursor ->
            Dropdown(
                id = cursor.getString("id"),
                fieldId = cursor.getString("field_id"),
                label = cursor.getString("label"),
                labelNorm = cursor.getString("label_norm"),
                color = cursor.getStringOptional("color"),
                sortIndex = cursor.getLong("sort_index").toInt(),
                createdAt = cursor.getString("created_at"),
                collectionId = cursor.getString("collection_id"),
                isDefault = cursor.getBoolean("is_default")
            )
        }
    }


    /**
     * Uses the same row mapping as getDropDowns, but reads a single row through get, matched by
     * dropdown id.
     */
    suspend fun getDropdownById(id: String): Dropdown {
        val query = GetDropdownByIdSqlQuery(id)
        return brileFenDb.get(query.sql, query.parameters) { cursor ->
            Dropdown(
                id = cursor.getString("id"),
                fieldId = cursor.getString("field_id"),
                label = cursor.getString("label"),
                labelNorm = cursor.getString("label_norm"),
                color = cursor.getStringOptional("color"),
                sortIndex = cursor.getLong("sort_index").toInt(),
                createdAt = cursor.getString("created_at"),
                collectionId = cursor.getString("collection_id"),
                isDefault = cursor.getBoolean("is_default")
            )
        }
    }

    /**
     * Each call draws a fresh random UUID, so two calls with identical arguments yield two
     * distinct ids. createdAt falls back to the current Instant only when the caller passes null;
     * any supplied value is kept unchanged. sortIndex has no default even though it follows a
     * defaulted parameter, so it must be passed by name or after color.
     */
    fun createDropdownSqlQuery(
        fieldId: String,
        label: String,
        collectionId: String,
        color: String? = null,
        sortIndex: Int,
        createdAt: String? = null,
        isDefault: Boolean = false,
    ): CreateDropdownSqlQuery {
        val id = UUID.randomUUID().toString()
        val createdAt = createdAt ?: Instant.now().toString()
        // The query receives the label only through sanitise(), as sanitisedLabel.
        val sanitisedLabel = label.sanitise()
        return CreateDropdownSqlQuery(
            id = id,
            fieldId = fieldId,
            label = sanitisedLabel,
            color = color,
            sortIndex = sortIndex,
            createdAt = createdAt,
            collectionId = collectionId,
            isDefault = isDefault
        )
    }

    /**
     * Takes no field or collection id, so the query identifies the row by dropdown id alone.
     * isDefault defaults to false, so a caller that omits it passes false to the query instead of
     * the stored flag.
     */
    fun updateDropdownSqlQuery(
        id: String,
        label: String,
        color: String? = null,
        sortIndex: Int,
        isDefault: Boolean = false,
    ): UpdateDropdownSqlQuery {
        val sanitisedLabel = label.sanitise()
        return UpdateDropdownSqlQuery(
            id = id,
            label = sanitisedLabel,
            color = color,
            sortIndex = sortIndex,
            isDefault = isDefault
        )
    }

    fun deleteDropdownSqlQuery(id: String): DeleteDropdownItemSqlQuery {
        return DeleteDropdownItemSqlQuery(id)
    }

    /**
     * Keyed by field id rather than dropdown id, so the rows it touches are chosen per field by
     * the query's SQL.
     */
    fun resetDropdownDefaultFlagQuery(fieldId: String): ResetDropdownDefaultFlagQuery {
        return ResetDropdownDefaultFlagQuery(fieldId)
    }


    /**
     * Reuses deleteDropdownSqlQuery and wraps the single query in a list, because writeTransaction
     * takes a list.
     */
    suspend fun deleteDropdown(id: String) {
        val query = deleteDropdownSqlQuery(id)
        writeTransaction(
            listOf(
            query
            )
        )
    }


    suspend fun updateDropdownOrder(dropdowns: List<Dropdown>) {
        // Each dropdown's position in the list becomes its new sort index
        val queries = dropdowns.mapIndexed { index, dropdown ->
            UpdateDropdownOrderSqlQuery(
                dropdownItemId = dropdown.id,
                sortIndex = index)
        }
        // All reorder updates go to writeTransaction in one call. For the list [a, b, c], the
        // queries set a to 0, b to 1 and c to 2. An empty list passes an empty list through.
        writeTransaction(
            queries
        )
    }

}
