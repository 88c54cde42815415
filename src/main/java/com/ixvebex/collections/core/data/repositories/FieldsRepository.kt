/*
 * Builds query objects for the field rows of collections and runs the read, reorder and count
 * queries against the database handed to BaseRepository. Field attributes are kept as a JSON
 * string in the config column. They are encoded when create and update queries are built, and
 * decoded when rows are read back into Field objects. The builder methods only return query
 * objects and execute nothing. The suspend methods run their SQL through brileFenDb's get or
 * getAll, each with a cursor mapper.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.BrileFenException
import com.brilefen.db.getBoolean
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.providers.SystemFieldSpecs
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.fields.CheckFieldLabelExistsSqlQuery
import com.ixvebex.collections.core.database.queries.fields.CreateFieldSqlQuery
import com.ixvebex.collections.core.database.queries.fields.DeleteFieldSqlQuery
import com.ixvebex.collections.core.database.queries.fields.GetFieldByIdSqlQuery
import com.ixvebex.collections.core.database.queries.fields.GetFieldsSqlQuery
import com.ixvebex.collections.core.database.queries.fields.GetMaxOrderIndexSqlQuery
import com.ixvebex.collections.core.database.queries.fields.UpdateFieldOrderSqlQuery
import com.ixvebex.collections.core.database.queries.fields.UpdateFieldSqlQuery
import com.ixvebex.collections.core.utils.JsonParser
import com.ixvebex.collections.core.utils.sanitise

import java.time.Instant
import java.util.UUID

/**
 * The database defaults to the shared BrileFenClient instance, and the constructor argument is
 * passed straight to BaseRepository, which supplies brileFenDb and writeTransaction.
 */
class FieldsRepository(brileFenDb: BrileFenDatabase = BrileFenClient.database) : BaseRepository(brileFenDb) {
    // Parse field attributes from JSON config
    private fun parseFieldAttributes(configJson: String): FieldAttributes {
        // No error is caught here, so a row whose config doesn't decode makes the whole read that
        // called this fail.
        return JsonParser.instance.decodeFromString<FieldAttributes>(configJson)
    }

    // Build insert queries for the system fields of a new collection
    fun createSystemFieldSqlQueries(collectionId: String, createdAt: String): List<CreateFieldSqlQuery> {
        // Produces one query per system field spec. Each query gets a fresh UUID, but all of them
        // share the given createdAt. The order index comes from the spec rather than
        // getMaxOrderIndex. Config holds the type's default attributes, and the label is passed
        // as-is without sanitise.
        return SystemFieldSpecs.allSystemFields.map { systemField ->
            CreateFieldSqlQuery(
                id = UUID.randomUUID().toString(),
                collectionId = collectionId,
                label = systemField.label,
                type = systemField.fieldType.identifier(),
                required = systemField.required,
                orderIndex = systemField.orderIndex,
                systemKey = systemField.systemKey,
                createdAt = createdAt,
                config = JsonParser.instance.encodeToString<FieldAttributes>(systemField.fieldType.defaultAttr)
            )
        }
    }

    // Build the insert query for a new field of a collection
    fun createFieldSqlQuery(
        collectionId: String,
        label: String,
        fieldType: FieldType,
        fieldAttributes: FieldAttributes,
        required: Boolean,
        systemKey: String? = null,
        orderIndex: Long,
        createdAt: String? = null
    ): CreateFieldSqlQuery {
        val fieldId = UUID.randomUUID().toString()
        // A null createdAt falls back to the current instant in Instant.toString's ISO-8601 UTC
        // form.
        val timestamp = createdAt ?: Instant.now().toString()
        // This uses the same encoder as serializeFieldAttributes, which keeps the stored config
        // comparable in isFieldEqual.
        val configJson = JsonParser.instance.encodeToString<FieldAttributes>(fieldAttributes)

        return CreateFieldSqlQuery(
            id = fieldId,
            collectionId = collectionId,
            label = label.sanitise(),
            type = fieldType.identifier(),
            required = required,
            orderIndex = orderIndex,
            systemKey = systemKey,
            createdAt = timestamp,
            config = configJson
        )
    }

    // Query for the maximum order index of a collection
    fun getMaxOrderIndexSqlQuery(collectionId: String): GetMaxOrderIndexSqlQuery {
        return GetMaxOrderIndexSqlQuery(collectionId)
    }

    /**
     * Only label, type, config and required are set. Order index, system key and creation time are
     * left out, and the label is sanitised the same way as on create.
     */
    fun updateFieldSqlQuery(
        fieldId: String,
        label: String,
        fieldType: FieldType,
        fieldAttributes: FieldAttributes,
        required: Boolean
    ): UpdateFieldSqlQuery {
        val configJson = JsonParser.instance.encodeToString<FieldAttributes>(fieldAttributes)
        return UpdateFieldSqlQuery(
            label = label.sanitise(),
            type = fieldType.identifier(),
            config = configJson,
            required = required,
            fieldId = fieldId
        )
    }

    fun getFieldByIdSqlQuery(fieldId: String): GetFieldByIdSqlQuery = GetFieldByIdSqlQuery(fieldId)

    // Query for deleting a field from a collection
    fun deleteFieldSqlQuery(fieldId: String): DeleteFieldSqlQuery {
        return DeleteFieldSqlQuery(fieldId)
    }

    // Query for fields by collection ID
    suspend fun getCollectionFields(collectionId: String): List<Field> {
        val query = GetFieldsSqlQuery(collectionId)
        // The mapper runs once per returned row, so a collection with no fields yields an empty
        // list.
        return brileFenDb.getAll(query.sql, query.parameters) { cursor ->
            val fieldType = FieldType.fromString(cursor.getString("type"))
            val configJson = cursor.getString("config")
            val attributes = parseFieldAttributes(configJson)

            Field(
                id = cursor.getString("id"),
                collectionId = cursor.getString("collection_id"),
                fieldSpecs = FieldSpecs(
                    label = cursor.getString("label"),
                    fieldType = fieldType,
                    fieldAttributes = attributes,
                    systemKey = cursor.getStringOptional("system_key"),
                    required = cursor.getBoolean("required"),
                    orderIndex = cursor.getLong("order_index")
                ),
                createdAt = cursor.getString("created_at"),
                config = configJson
            )
        }
    }

    suspend fun getFieldById(fieldId: String): Field? {
        val query = getFieldByIdSqlQuery(fieldId)
        // The mapping here is the same as in getCollectionFields, so any column change has to be
        // made in both.
        return brileFenDb.getAll(query.sql, query.parameters) { cursor ->
            val fieldType = FieldType.fromString(cursor.getString("type"))
            val configJson = cursor.getString("config")
            val attributes = parseFieldAttributes(configJson)

            Field(
                id = cursor.getString("id"),
                collectionId = cursor.getString("collection_id"),
                fieldSpecs = FieldSpecs(
                    label = cursor.getString("label"),
                    fieldType = fieldType,
                    fieldAttributes = attributes,
                    systemKey = cursor.getStringOptional("system_key"),
                    required = cursor.getBoolean("required"),
                    orderIndex = cursor.getLong("order_index")
                ),
                createdAt = cursor.getString("created_at"),
                config = configJson
            )
        }.firstOrNull()
    }

    suspend fun isFieldEqual(
        fieldId: String,
        label: String,
        fieldType: FieldType,
        fieldAttributes: FieldAttributes,
        required: Boolean
    ): Boolean {
        // Returns false when the field doesn't exist. Attributes are compared as serialized JSON
        // strings rather than as objects, so equality depends on the stored config having been
        // written by the same encoder.
        val existingField = getFieldById(fieldId)
        val attrsStr = serializeFieldAttributes(fieldAttributes)
        return existingField != null
                && existingField.fieldSpecs.label == label.sanitise()
                && existingField.fieldSpecs.fieldType == fieldType
                && existingField.config == attrsStr
                && existingField.fieldSpecs.required == required
    }

    fun serializeFieldAttributes(fieldAttributes: FieldAttributes): String =
        JsonParser.instance.encodeToString<FieldAttributes>(fieldAttributes)

    suspend fun updateFieldsOrder(fields: List<Field>) {
        // Build list of queries for the batch operation
        val updateQueries: List<UpdateFieldOrderSqlQuery> = fields
            .mapIndexed { index, field -> field.id to index.toLong() }
            .map { (fieldId, orderIndex) -> UpdateFieldOrderSqlQuery(fieldId, orderIndex) }

        // All updates are handed to writeTransaction together as one batch, and an empty list
        // produces no queries.
        writeTransaction(updateQueries)
    }

    suspend fun getMaxOrderIndex(collectionId: String): Long {
        val query = getMaxOrderIndexSqlQuery(collectionId)
        // The result is read from the max_order column as a Long.
        return brileFenDb.get(query.sql, query.parameters) { cursor ->
            cursor.getLong("max_order")
        }
    }

    suspend fun isFieldLabelExists(collectionId: String, label: String, excludeFieldId: String? = null): Boolean {
        val query = CheckFieldLabelExistsSqlQuery(collectionId, label, excludeFieldId)
        // Returns true when the count column is above zero. excludeFieldId is passed through to
        // the query and defaults to null.
        return brileFenDb.get(query.sql, query.parameters) { cursor ->
            cursor.getLong("count") > 0
        }
    }

    @Throws(BrileFenException::class)
    suspend fun getFieldCount(collectionId: String): Long {
        // Unlike the other reads, this SQL is written inline. COUNT(*) gives 0 for a collection
        // with no fields.
        val sql = "SELECT COUNT(*) as count FROM collection_fields WHERE collection_id = ?"
        val parameters = listOf(collectionId)
        return brileFenDb.get(sql, parameters) { cursor -> cursor.getLong("count") }
    }
}
