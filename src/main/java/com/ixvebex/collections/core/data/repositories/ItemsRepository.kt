/*
 * Provides the data access for collection items. Write operations are only built as query objects
 * for the caller to run, while the read operations run against brileFenDb. Each read takes its SQL
 * and parameters from a query builder, logs it with debugSql, then maps every cursor row into
 * values. The item reads map each flat joined row to an Item paired with one FieldValue and then
 * regroup those pairs by item. The summary read returns a shared item count alongside per-field
 * sums.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.BrileFenException
import com.brilefen.db.getBoolean
import com.brilefen.db.getBooleanOptional
import com.brilefen.db.getDoubleOptional
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.debugSql
import com.ixvebex.collections.core.database.queries.items.CreateItemSqlQuery
import com.ixvebex.collections.core.database.queries.items.DeleteItemsSqlQuery
import com.ixvebex.collections.core.database.queries.items.GetItemByIdSqlQuery
import com.ixvebex.collections.core.database.queries.items.GetItemSummariesSqlQuery
import com.ixvebex.collections.core.database.queries.items.GetItemsWithFieldValuesSqlQuery
import com.ixvebex.collections.core.database.queries.items.MoveItemsToFolderSqlQuery
import com.ixvebex.collections.core.database.queries.items.UpdateItemActiveSqlQuery
import com.ixvebex.collections.core.database.queries.items.UpdateItemImagePathSqlQuery
import com.ixvebex.collections.core.database.queries.items.UpdateItemSqlQuery
import com.ixvebex.collections.core.utils.JsonParser
import com.ixvebex.collections.core.utils.sanitise

import java.time.Instant

/**
 * Builders named ...SqlQuery only build queries and leave execution to the caller. Read methods
 * and deleteItems run against brileFenDb.
 */
class ItemsRepository(
    brileFenDb: BrileFenDatabase = BrileFenClient.database
) : BaseRepository(brileFenDb) {

    /**
     * Called once per mapped row, so the same field_config JSON is decoded again on every row
     * where that field repeats.
     */
    private fun parseAttributes(configJson: String): FieldAttributes {
        return JsonParser.instance.decodeFromString<FieldAttributes>(configJson)
    }

    /**
     * Both timestamps come from the caller as strings, whereas updateItemActiveSqlQuery and
     * moveItemsToFolderSqlQuery stamp Instant.now() themselves; deletedAt defaults to null.
     */
    fun createItemSqlQuery(
        itemId: String,
        collectionId: String,
        name: String?,
        description: String?,
        barcode: String?,
        quantity: Double?,
        unit: String?,
        minQuantity: Double?,
        purchasePrice: Double?,
        sellPrice: Double?,
        imagePath: String?,
        folderId: String?,
        createdAt: String,
        updatedAt: String,
        deletedAt: String? = null,
    ): CreateItemSqlQuery {
        // The constructor's argument order differs from this method's parameters: createdAt goes
        // second, updatedAt and deletedAt go last. Only name is sanitised; the other text fields
        // are stored as given.
        return CreateItemSqlQuery(
            itemId,
            createdAt,
            collectionId,
            name?.sanitise(),
            description,
            barcode,
            quantity,
            unit,
            minQuantity,
            purchasePrice,
            sellPrice,
            imagePath,
            folderId,
            updatedAt,
            deletedAt,
        )
    }


    /**
     * With the default ItemsQueryParams the builder receives a freshly constructed parameter
     * object; collectionId is both passed to the query and copied into every Item.
     */
    suspend fun getItemsWithFieldValues(
        collectionId: String,
        queryParams: ItemsQueryParams = ItemsQueryParams(),
    ): List<ItemWithFieldValues> {
        val query = GetItemsWithFieldValuesSqlQuery(collectionId, queryParams)
        // Logs the SQL before it runs, so the logged text is exactly what getAll receives.
        query.debugSql()


        // Every row holds one item's columns plus one field value, so an item's columns repeat on
        // each of its rows; collectionId is taken from the argument, not from a column.
        val results = brileFenDb.getAll(
            query.sql,
            query.parameters
        ) { cursor ->
            val item = Item(
                id = cursor.getString("item_id"),
                collectionId = collectionId,
                name = cursor.getStringOptional("item_name"),
                description = cursor.getStringOptional("item_description"),
                barcode = cursor.getStringOptional("item_barcode"),
                quantity = cursor.getDoubleOptional("item_quantity"),
                unit = cursor.getStringOptional("item_unit"),
                minQuantity = cursor.getDoubleOptional("item_min_quantity"),
                purchasePrice = cursor.getDoubleOptional("item_purchase_price"),
                sellPrice = cursor.getDoubleOptional("item_sell_price"),
                imagePath = cursor.getStringOptional("item_image_path"),
                createdAt = cursor.getString("item_created_at"),
                updatedAt = cursor.getString("item_updated_at"),
                folderId = cursor.getStringOptional("item_folder_id"),
                active = cursor.getBoolean("item_active"),
            )

            // The type column is converted to FieldType here, while SummaryData keeps its type as
            // a raw string.
            val fieldType = FieldType.fromString(cursor.getString("field_type"))
            val fieldAttributes = parseAttributes(cursor.getString("field_config"))

            val fieldValue = FieldValue(
                id = cursor.getString("field_value_id"),
                fieldId = cursor.getString("field_id"),
                fieldLabel = cursor.getString("field_label"),
                fieldType = fieldType,
                valueText = cursor.getStringOptional("value_text"),
                valueNumber = cursor.getDoubleOptional("value_number"),
                valueDate = cursor.getStringOptional("value_date"),
                valueBool = cursor.getBooleanOptional("value_bool"),
                createdAt = cursor.getString("field_value_created_at"),
                optionId = cursor.getStringOptional("option_id"),
                optionLabel = cursor.getStringOptional("option_label"),
                optionColor = cursor.getStringOptional("option_color"),
                systemKey = cursor.getStringOptional("system_key"),
                attributes = fieldAttributes,
            )

            // Pairs are collected in cursor order; grouping happens after getAll returns.
            Pair(item, fieldValue)
        }

        // Each row carries one field value; rows are grouped per item
        val groupedResults = results.groupBy { it.first.id }
        // Kotlin's groupBy keeps keys in first-seen order, so items come out in the order the
        // query first returned them. For rows (A,f1), (B,f1), (A,f2) this yields A with [f1, f2],
        // then B with [f1]. The Item is taken from the first row of each group.
        return groupedResults.map { (_, pairs) ->
            ItemWithFieldValues(
                item = pairs.first().first,
                fieldValues = pairs.map { it.second }
            )
        }
    }

    /**
     * Maps rows the same way as getItemsWithFieldValues, but reads collectionId from the
     * item_collection_id column because no collection is given.
     */
    suspend fun getItemById(itemId: String): ItemWithFieldValues? {
        val query = GetItemByIdSqlQuery(itemId)
        query.debugSql()

        val results = brileFenDb.getAll(
            query.sql,
            query.parameters
        ) { cursor ->
            val item = Item(
                id = cursor.getString("item_id"),
                collectionId = cursor.getString("item_collection_id"),
                name = cursor.getStringOptional("item_name"),
                description = cursor.getStringOptional("item_description"),
                barcode = cursor.getStringOptional("item_barcode"),
                quantity = cursor.getDoubleOptional("item_quantity"),
                unit = cursor.getStringOptional("item_unit"),
                minQuantity = cursor.getDoubleOptional("item_min_quantity"),
                purchasePrice = cursor.getDoubleOptional("item_purchase_price"),
                sellPrice = cursor.getDoubleOptional("item_sell_price"),
                imagePath = cursor.getStringOptional("item_image_path"),
                createdAt = cursor.getString("item_created_at"),
                updatedAt = cursor.getString("item_updated_at"),
                folderId = cursor.getStringOptional("item_folder_id"),
                active = cursor.getBoolean("item_active"),
            )

            val fieldType = FieldType.fromString(cursor.getString("field_type"))
            val fieldAttributes = parseAttributes(cursor.getString("field_config"))

            val fieldValue = FieldValue(
                id = cursor.getString("field_value_id"),
                fieldId = cursor.getString("field_id"),
                fieldLabel = cursor.getString("field_label"),
                fieldType = fieldType,
                valueText = cursor.getStringOptional("value_text"),
                valueNumber = cursor.getDoubleOptional("value_number"),
                valueDate = cursor.getStringOptional("value_date"),
                valueBool = cursor.getBooleanOptional("value_bool"),
                createdAt = cursor.getString("field_value_created_at"),
                optionId = cursor.getStringOptional("option_id"),
                optionLabel = cursor.getStringOptional("option_label"),
                optionColor = cursor.getStringOptional("option_color"),
                systemKey = cursor.getStringOptional("system_key"),
                attributes = fieldAttributes,
            )

            Pair(item, fieldValue)
        }

        // No rows means no item, so null is returned; otherwise the rows are not grouped, since
        // the query targets a single itemId, and the Item comes from the first row.
        return if (results.isEmpty()) {
            null
        } else {
            ItemWithFieldValues(
                item = results.first().first,
                fieldValues = results.map { it.second }
            )
        }
    }

    /**
     * Unlike createItemSqlQuery, name is non-null here, so it is always sanitised; description,
     * barcode and unit pass through unchanged.
     */
    fun updateItemSqlQuery(
        itemId: String,
        name: String,
        description: String?,
        barcode: String?,
        quantity: Double?,
        unit: String?,
        minQuantity: Double?,
        purchasePrice: Double?,
        sellPrice: Double?,
        updatedAt: String
    ): UpdateItemSqlQuery {
        return UpdateItemSqlQuery(
            itemId,
            name.sanitise(),
            description,
            barcode,
            quantity,
            unit,
            minQuantity,
            purchasePrice,
            sellPrice,
            updatedAt,
        )
    }

    /**
     * Instant.toString yields an ISO-8601 UTC string ending in Z, so this timestamp format may
     * differ from the strings callers pass elsewhere.
     */
    fun updateItemActiveSqlQuery(itemId: String, active: Boolean): UpdateItemActiveSqlQuery {
        return UpdateItemActiveSqlQuery(itemId, active, Instant.now().toString())
    }

    /**
     * imagePath and the caller's updatedAt are forwarded as given; no sanitising or timestamp
     * generation happens here.
     */
    fun updateItemImagePathSqlQuery(
        itemId: String,
        imagePath: String?,
        updatedAt: String
    ): UpdateItemImagePathSqlQuery {
        return UpdateItemImagePathSqlQuery(itemId, imagePath, updatedAt)
    }

    fun moveItemsToFolderSqlQuery(
        itemIds: List<String>,
        folderId: String?
    ): MoveItemsToFolderSqlQuery {
        // One timestamp is taken before building, so every moved item gets the same updated time;
        // folderId may be null, and the list is not checked for emptiness here.
        val now = Instant.now().toString()
        return MoveItemsToFolderSqlQuery(itemIds, folderId, now)
    }

    suspend fun deleteItems(itemIds: List<String>) {
        // Returning early on an empty list means no query is built and no transaction is opened.
        if (itemIds.isEmpty()) return
        // writeTransaction from BaseRepository receives a list, so the single delete is wrapped in
        // a one-element list.
        writeTransaction(
            listOf(
                DeleteItemsSqlQuery(itemIds)
            )
        )
    }

    /**
     * Declares the exception for Java callers. The count spans every collection and skips rows
     * whose deleted_at is set.
     */
    @Throws(BrileFenException::class)
    suspend fun getTotalItemCount(): Long {
        // get maps a single row; COUNT(*) without GROUP BY always returns exactly one row, even
        // for an empty table.
        return brileFenDb.get(
            "SELECT COUNT(*) as count FROM collection_items WHERE deleted_at IS NULL",
            emptyList()
        ) { cursor ->
            cursor.getLong("count")
        }
    }

    /**
     * One row of the summary query per field. sumValue is never null because a missing SQL sum is
     * mapped to 0.0.
     */
    data class SummaryData(
        val fieldId: String,
        val fieldLabel: String,
        val fieldType: String,
        val systemKey: String?,
        val attributes: FieldAttributes,
        val sumValue: Double,
    )

    /**
     * Pairs the count of matching items with the per-field sums.
     */
    data class SummaryResult(
        val itemCount: Long,
        val summaries: List<SummaryData>
    )

    /**
     * The defaults (empty search, default FilterState, inactive items hidden) give an unfiltered
     * summary of the folder.
     */
    suspend fun getItemSummaries(
        collectionId: String,
        folderId: String?,
        searchQuery: String = "",
        filterState: FilterState = FilterState(),
        showInactive: Boolean = false
    ): SummaryResult {
        val query = GetItemSummariesSqlQuery(
            collectionId,
            folderId,
            searchQuery,
            filterState,
            showInactive
        )
        query.debugSql()

        val results = brileFenDb.getAll(
            query.sql,
            query.parameters
        ) { cursor ->
            val attrs = parseAttributes(cursor.getString("field_config"))

            // item_count is repeated on every row; only the first row's value is used below.
            val itemCount = cursor.getLong("item_count")

            // A NULL sum_value, for example when no matching item has a number for that field,
            // becomes 0.0.
            Pair(itemCount, SummaryData(
                fieldId = cursor.getString("field_id"),
                fieldLabel = cursor.getString("field_label"),
                fieldType = cursor.getString("field_type"),
                systemKey = cursor.getStringOptional("field_system_key"),
                attributes = attrs,
                sumValue = cursor.getDoubleOptional("sum_value") ?: 0.0
            ))
        }

        /**
         * With no rows, the count falls back to 0L and the summary list is empty.
         */
        val totalCount = results.firstOrNull()?.first ?: 0L
        val summaryList = results.map { it.second }

        return SummaryResult(totalCount, summaryList)
    }

}
