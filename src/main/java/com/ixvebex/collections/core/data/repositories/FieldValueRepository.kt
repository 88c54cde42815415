/*
 * Turns an item's typed field values into SQL statements for the collection_field_values table and
 * answers read queries about the rows stored there. The create and update builders walk the field
 * list, skip fields that are not stored in the table, give a multi-select dropdown one row per
 * option id, and give every other field one row of normalized columns. The builders return
 * statements without running them, but the update paths first read the existing rows, so the
 * returned list matches the table as it was at build time. The uniqueness checks normalize the
 * candidate value, then compare it with each stored row after normalizing that row the same way.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getDoubleOptional
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldValueColumns
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.isStoredInFieldValueTable
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.CheckUniqueCustomFieldSqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.CreateFieldValueSqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.DeleteFieldValueSqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.DeleteFieldValuesByOptionIdsSqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.GetFieldValueOptionIdsSqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.UpdateFieldValueSqlQuery
import com.ixvebex.collections.core.database.queries.items.CheckUniqueSystemFieldSqlQuery
import com.ixvebex.collections.core.utils.uuid
import com.ixvebex.collections.core.validation.BarcodeSanitizer
import com.ixvebex.collections.core.validation.SanitizeMode
import java.math.BigDecimal
import java.time.Instant

/**
 * brileFenDb is handed to BaseRepository, and every read in this class goes through it; the
 * default is the shared client database.
 */
class FieldValueRepository(
    brileFenDb: BrileFenDatabase = BrileFenClient.database
) : BaseRepository(brileFenDb) {

  /**
   * Builds insert statements only and reads nothing from the database, so it assumes the item has
   * no rows yet. Use the update builder for an item that already has values.
   */
  fun createFieldValueSqlQueries(
      collectionItemId: String,
      collectionId: String,
      fieldValues: Map<String, TypedFieldValue?>,
      fields: List<Field>
  ): List<SqlQuery> {
    // A single timestamp is shared by every row built in this call.
    val now = Instant.now().toString()
    val queries = mutableListOf<SqlQuery>()

    for (field in fields) {
      if (!field.isStoredInFieldValueTable) continue

      // The safe cast gives null for any field that is not a dropdown, so the multi-select branch
      // is taken only when allowsMultiple is true.
      val ddAttr = field.fieldSpecs.fieldAttributes as? FieldTypeDropDown.Attr
      if (ddAttr?.allowsMultiple == true) {
        // A missing value, or one that is not a DropDown, yields no rows. optionIds [a, b] yields
        // two rows, each holding one optionId with all value columns null.
        val multiValue = fieldValues[field.id] as? TypedFieldValue.DropDown
        for (optionId in multiValue?.optionIds.orEmpty()) {
          queries.add(
              CreateFieldValueSqlQuery(
                  id = uuid(),
                  createdAt = now,
                  collectionItemId = collectionItemId,
                  fieldId = field.id,
                  valueText = null,
                  valueNumber = null,
                  valueDate = null,
                  valueBool = null,
                  collectionId = collectionId,
                  optionId = optionId))
        }
        // Skipping the single-value path keeps a multi-select field from also getting a row of
        // column values.
        continue
      }

      val tv = fieldValues[field.id]
      // Missing entries and entries whose value is null write nothing, so no row holds an empty
      // value.
      if (tv == null || tv.isNullValue) continue
      // Text is normalized for storage after the value is split into columns; the other columns
      // are left as they are.
      val columns = normalizeFieldValueColumns(field, tv.toDatabaseColumns())
      queries.add(
          CreateFieldValueSqlQuery(
              id = uuid(),
              createdAt = now,
              collectionItemId = collectionItemId,
              fieldId = field.id,
              valueText = columns.valueText,
              valueNumber = columns.valueNumber,
              valueDate = columns.valueDate,
              valueBool = columns.valueBool,
              collectionId = collectionId,
              optionId = columns.optionId))
    }
    return queries
  }

  /**
   * Reads option_id from each existing row of this item and field; converting to a set drops
   * duplicates before the diff.
   */
  private suspend fun getExistingOptionIds(collectionItemId: String, fieldId: String): Set<String> {
    val query = GetFieldValueOptionIdsSqlQuery(collectionItemId, fieldId)
    return brileFenDb.getAll<String>(query.sql, query.parameters) { cursor ->
      cursor.getString("option_id")
    }.toSet()
  }

  /**
   * For each single-valued field, it looks up the existing row and then chooses delete, update or
   * insert. This costs one lookup query per stored field.
   */
  suspend fun updateFieldValuesSqlQuery(
      collectionItemId: String,
      collectionId: String,
      fieldValues: Map<String, TypedFieldValue?>,
      fields: List<Field>
  ): List<SqlQuery> {
    val queries = mutableListOf<SqlQuery>()
    val now = Instant.now().toString()

    for (field in fields) {
      if (!field.isStoredInFieldValueTable) continue

      val ddAttr = field.fieldSpecs.fieldAttributes as? FieldTypeDropDown.Attr
      if (ddAttr?.allowsMultiple == true) {
        val multiValue = fieldValues[field.id] as? TypedFieldValue.DropDown
        // A missing value becomes the empty set, and the diff then removes every option the item
        // currently has.
        queries.addAll(
            updateMultiDropdownFieldValuesSqlQuery(
                collectionItemId,
                collectionId,
                field.id,
                multiValue?.optionIds?.toSet() ?: emptySet()))
        continue
      }

      val tv = fieldValues[field.id]
      // The lookup runs before the null check because clearing a value must know whether there is
      // a row to delete.
      val existingId = findFieldValueId(collectionItemId, field.id)

      // A cleared value with an existing row becomes a delete; with no row, nothing is emitted.
      if (tv == null || tv.isNullValue) {
        if (existingId != null) {
          queries.add(DeleteFieldValueSqlQuery(collectionItemId, field.id))
        }
        continue
      }

      val columns = normalizeFieldValueColumns(field, tv.toDatabaseColumns())
      // The existing row is addressed by item id and field id, so its row id is not regenerated.
      if (existingId != null) {
        queries.add(
            UpdateFieldValueSqlQuery(
                collectionItemId,
                field.id,
                columns.valueText,
                columns.valueNumber,
                columns.valueDate,
                columns.valueBool,
                columns.optionId))
      } else {
        queries.add(
            CreateFieldValueSqlQuery(
                id = uuid(),
                createdAt = now,
                collectionItemId = collectionItemId,
                fieldId = field.id,
                valueText = columns.valueText,
                valueNumber = columns.valueNumber,
                valueDate = columns.valueDate,
                valueBool = columns.valueBool,
                collectionId = collectionId,
                optionId = columns.optionId))
      }
    }
    return queries
  }

  /**
   * True when at least one stored row refers to this field, whatever item it belongs to.
   */
  suspend fun hasFieldValues(fieldId: String): Boolean {
    val result: Long =
        brileFenDb.get(
            "SELECT COUNT(*) as count FROM collection_field_values WHERE field_id = ?",
            listOf(fieldId)) { cursor ->
              cursor.getLong("count")
            }
    return result > 0
  }

  /**
   * Same count as above, but keyed on option_id, so it covers dropdown rows from every field.
   */
  suspend fun hasOptionValues(optionId: String): Boolean {
    val result: Long =
        brileFenDb.get(
            "SELECT COUNT(*) as count FROM collection_field_values WHERE option_id = ?",
            listOf(optionId)) { cursor ->
              cursor.getLong("count")
            }
    return result > 0
  }

  /**
   * Returns false without querying for null values, for values that normalize to empty and for
   * unknown system keys. Fields with a system key are compared against item columns; other fields
   * are compared against stored field value rows. excludeItemId is passed through to both check
   * queries.
   */
  suspend fun hasUniqueValueConflict(
      collectionId: String,
      field: Field,
      fieldValue: TypedFieldValue,
      excludeItemId: String? = null
  ): Boolean {
    if (fieldValue.isNullValue) return false

    val fieldType = field.fieldSpecs.fieldType
    // This relies on the value's subtype matching the field type, because normalizeValueForField
    // casts to it.
    val normalizedValue = normalizeValueForField(fieldValue, fieldType)
    // Text that is only spaces, for example "   ", trims to "" and is never treated as a conflict,
    // and neither is any field type that normalization does not cover.
    if (normalizedValue.isEmpty()) return false

    // Check if this is a system field
    val systemKey = field.fieldSpecs.systemKey
    return if (systemKey != null) {
      val key = SystemKey.fromString(systemKey) ?: return false
      checkSystemFieldConflict(collectionId, key, normalizedValue, excludeItemId)
    } else {
      checkCustomFieldConflict(
          collectionId, field.id, fieldValue, fieldType, normalizedValue, excludeItemId)
    }
  }

  /**
   * Reads column 0 from each returned row and turns it into a match flag. Name and Description
   * match case-insensitively after trimming, Barcode matches after SMART sanitizing, and Unit and
   * Image never match.
   */
  private suspend fun checkSystemFieldConflict(
      collectionId: String,
      systemKey: SystemKey,
      normalizedValue: String,
      excludeItemId: String?
  ): Boolean {
    val q = CheckUniqueSystemFieldSqlQuery(collectionId, systemKey, excludeItemId)
    val results =
        brileFenDb.getAll<Boolean>(q.sql, q.parameters) { cursor ->
          when (systemKey) {
            is SystemKey.Name,
            is SystemKey.Description,
            is SystemKey.Barcode,
            is SystemKey.Unit,
            is SystemKey.Image -> {
              // A null column counts as no match and does not end the scan.
              val value = cursor.getString(0) ?: return@getAll false
              when (systemKey) {
                is SystemKey.Name,
                is SystemKey.Description -> value.trim().lowercase() == normalizedValue
                is SystemKey.Barcode ->
                    BarcodeSanitizer.sanitize(value, SanitizeMode.SMART) == normalizedValue
                else -> false
              }
            }
            is SystemKey.Quantity,
            is SystemKey.MinQuantity,
            is SystemKey.PurchasePrice,
            is SystemKey.SellPrice ->
                cursor.getDouble(0)?.let {
                  // A stored double 100.0 becomes BigDecimal 100.0, then 1E+2, then "100", which
                  // equals a candidate of 100.00 normalized the same way.
                  BigDecimal.valueOf(it).stripTrailingZeros().toPlainString()
                } == normalizedValue
          }
        }
    // One matching row is enough to report a conflict.
    return results.any { it }
  }

  /**
   * Each stored row is rebuilt as a TypedFieldValue and passed through normalizeValueForField, so
   * both sides of the comparison have the same form. Field types other than text, barcode and
   * number never match.
   */
  private suspend fun checkCustomFieldConflict(
      collectionId: String,
      fieldId: String,
      fieldValue: TypedFieldValue?,
      fieldType: FieldType,
      normalizedValue: String,
      excludeItemId: String?
  ): Boolean {
    val q = CheckUniqueCustomFieldSqlQuery(collectionId, fieldId, excludeItemId)
    val results =
        brileFenDb.getAll<Boolean>(q.sql, q.parameters) { cursor ->
          val valueText = cursor.getStringOptional("value_text")
          val valueNumber = cursor.getDoubleOptional("value_number")
          when (fieldType) {
            is FieldTypeText -> {
              // Null or empty stored text is skipped, which mirrors the empty-candidate rule in
              // hasUniqueValueConflict.
              val value = valueText?.takeIf { it.isNotEmpty() } ?: return@getAll false
              val normalized =
                  normalizeValueForField(
                      TypedFieldValue.Text(value),
                      fieldType,
                  )
              normalized == normalizedValue
            }
            is FieldTypeBarcode -> {
              val value = valueText?.takeIf { it.isNotEmpty() } ?: return@getAll false
              val normalized =
                  normalizeValueForField(
                      TypedFieldValue.Barcode(value),
                      fieldType,
                  )
              normalized == normalizedValue
            }
            is FieldTypeNumber -> {
              val value = valueNumber ?: return@getAll false
              // valueOf goes through the double's shortest decimal string, so a stored 0.1
              // compares as "0.1" and not as its long binary expansion.
              val decimal = BigDecimal.valueOf(value)
              val normalized = normalizeValueForField(TypedFieldValue.Number(decimal), fieldType)
              normalized == normalizedValue
            }
            else -> false
          }
        }
    return results.any { it }
  }

  /**
   * Produces the comparison key: "  Foo " gives "foo", a number 1.50 gives "1.5", and a barcode is
   * sanitized in SMART mode. Any other field type, or a null text or number, gives "". The cast
   * throws if the value's subtype does not match the field type.
   */
  private fun normalizeValueForField(
      fieldValue: TypedFieldValue?,
      fieldType: FieldType
  ): String {
    return when (fieldType) {
      is FieldTypeText -> {
        val value = (fieldValue as TypedFieldValue.Text).value ?: return ""
        value.trim().lowercase()
      }
      is FieldTypeBarcode -> {
        val value = (fieldValue as TypedFieldValue.Barcode).value
        BarcodeSanitizer.sanitize(value, SanitizeMode.SMART)
      }
      is FieldTypeNumber -> {
        val value = (fieldValue as TypedFieldValue.Number).value ?: return ""
        value.stripTrailingZeros().toPlainString()
      }
      else -> ""
    }
  }

  /**
   * Returns null when the item has no row for this field, and the update builder reads that null
   * as a signal to insert.
   */
  suspend fun findFieldValueId(collectionItemId: String, fieldId: String): String? {
    return brileFenDb.getOptional(
        "SELECT id FROM collection_field_values WHERE collection_item_id = ? AND field_id = ?",
        listOf(collectionItemId, fieldId)) { cursor ->
          cursor.getString("id")
        }
  }

  /**
   * Collects system-keyed values into SystemFieldValues. Text keys take rawValue as a string.
   * Numeric keys prefer the typed value: Quantity or Number for quantity, Number for the minimum,
   * and Currency or Number for the prices. Otherwise they parse rawValue, so "3.5" gives 3.5 and
   * "abc" gives null. If two fields share a key, the later one wins.
   */
  fun extractSystemFieldValues(
      fieldValues: Map<String, TypedFieldValue?>,
      fields: List<Field>
  ): SystemFieldValues {
    var name: String? = null
    var description: String? = null
    var barcode: String? = null
    var quantity: Double? = null
    var unit: String? = null
    var minQuantity: Double? = null
    var purchasePrice: Double? = null
    var sellPrice: Double? = null

    for (field in fields) {
      val systemKey = field.fieldSpecs.systemKey
      // Fields without a system key are skipped, and keys that SystemKey.fromString does not map
      // reach the empty else branch.
      if (systemKey.isNullOrBlank()) continue

      val value = fieldValues[field.id]
      when (SystemKey.fromString(systemKey)) {
        is SystemKey.Name -> name = value?.rawValue?.toString()
        is SystemKey.Description -> description = value?.rawValue?.toString()
        is SystemKey.Barcode -> barcode = value?.rawValue?.toString()
        is SystemKey.Quantity ->
            quantity =
                when (value) {
                  is TypedFieldValue.Quantity -> value.value?.toDouble()
                  is TypedFieldValue.Number -> value.value?.toDouble()
                  else -> value?.rawValue?.toString()?.toDoubleOrNull()
                }
        is SystemKey.Unit -> unit = value?.rawValue?.toString()
        is SystemKey.MinQuantity ->
            minQuantity =
                when (value) {
                  is TypedFieldValue.Number -> value.value?.toDouble()
                  else -> value?.rawValue?.toString()?.toDoubleOrNull()
                }
        is SystemKey.PurchasePrice ->
            purchasePrice =
                when (value) {
                  is TypedFieldValue.Currency -> value.value?.toDouble()
                  is TypedFieldValue.Number -> value.value?.toDouble()
                  else -> value?.rawValue?.toString()?.toDoubleOrNull()
                }
        is SystemKey.SellPrice ->
            sellPrice =
                when (value) {
                  is TypedFieldValue.Currency -> value.value?.toDouble()
                  is TypedFieldValue.Number -> value.value?.toDouble()
                  else -> value?.rawValue?.toString()?.toDoubleOrNull()
                }

        else -> {}
      }
    }

    return SystemFieldValues(
        name = name,
        description = description,
        barcode = barcode,
        quantity = quantity,
        unit = unit,
        minQuantity = minQuantity,
        purchasePrice = purchasePrice,
        sellPrice = sellPrice)
  }

  /**
   * Diffs against the stored option ids. With existing {a, b} and new {b, c}, it emits one delete
   * for [a] and one insert for c, and leaves b untouched. The delete is added before the inserts.
   */
  suspend fun updateMultiDropdownFieldValuesSqlQuery(
      collectionItemId: String,
      collectionId: String,
      fieldId: String,
      newOptionIds: Set<String>,
  ): List<SqlQuery> {
    val queries = mutableListOf<SqlQuery>()
    val now = Instant.now().toString()
    val existing = getExistingOptionIds(collectionItemId, fieldId)
    val toAdd = newOptionIds - existing
    val toRemove = existing - newOptionIds

    if (toRemove.isNotEmpty()) {
      queries.add(DeleteFieldValuesByOptionIdsSqlQuery(collectionItemId, fieldId, toRemove.toList()))
    }
    for (optionId in toAdd) {
      queries.add(
          CreateFieldValueSqlQuery(
              id = uuid(),
              createdAt = now,
              collectionItemId = collectionItemId,
              fieldId = fieldId,
              valueText = null,
              valueNumber = null,
              valueDate = null,
              valueBool = null,
              collectionId = collectionId,
              optionId = optionId))
    }
    return queries
  }

  /**
   * Only valueText goes through the field type's storage normalization. The same instance is
   * returned when nothing changes; otherwise a copy is made with only the text replaced.
   */
  private fun normalizeFieldValueColumns(
    field: Field,
    columns: FieldValueColumns,
  ): FieldValueColumns {
    val normalizedText = field.fieldSpecs.fieldType.normalizeForStorage(columns.valueText)
    return if (normalizedText == columns.valueText) {
      columns
    } else {
      columns.copy(
          valueText = normalizedText,
      )
    }
  }
}
