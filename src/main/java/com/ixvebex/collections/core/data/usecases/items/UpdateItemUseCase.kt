/*
 * Updates an existing item: it checks unique-field constraints first, then builds one SQL
 * statement for the item row from the system field values, plus the field-value statements, and
 * hands them all to writeTransaction on the IO dispatcher. The result is Success with the given
 * itemId, the validator's Error, or an Error wrapping any thrown exception.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.repositories.FieldValueRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.validation.ValidateUniqueFieldsUseCase
import com.ixvebex.collections.core.database.queries.SqlQuery

import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for updating an existing collection item with validation of unique constraints.
 * Delegates field value SQL generation to FieldValueRepository.
 */
class UpdateItemUseCase(
  private val itemsRepository: ItemsRepository,
  private val fieldValueRepository: FieldValueRepository,
  private val validateUniqueFieldsUseCase: ValidateUniqueFieldsUseCase
) {
  /**
   * Updates an existing item identified by itemId.
   */
  suspend operator fun invoke(
    itemId: String,
    fieldValues: Map<String, TypedFieldValue>,
    fields: List<Field>
  ): Result<String> {
    // Any exception thrown below, whether from validation, query building or the write, is turned
    // into Result.Error rather than propagated.
    return try {
      withContext(Dispatchers.IO) {
        // The collection id comes from the first field. With an empty fields list it falls back to
        // an empty string, which is then passed to validation and field-value query building.
        val collectionId = fields.firstOrNull()?.collectionId ?: ""

        // Validation runs before any SQL is built, so a failing unique check returns its Error
        // early and nothing is written.
        val firstInvalidField = validateUniqueFieldsUseCase(collectionId, fieldValues, fields, itemId)
        if (firstInvalidField is Result.Error) return@withContext firstInvalidField

        // A single ISO-8601 timestamp from Instant.toString is used as updatedAt for this update.
        val now = Instant.now().toString()

        // Build item update query using centralized extraction
        val sys = fieldValueRepository.extractSystemFieldValues(fieldValues, fields)
        // A missing name is sent as an empty string. The other system values are passed as
        // extracted, nulls included.
        val updateItemQuery = itemsRepository.updateItemSqlQuery(
          itemId = itemId,
          name = sys.name ?: "",
          description = sys.description,
          barcode = sys.barcode,
          quantity = sys.quantity,
          unit = sys.unit,
          minQuantity = sys.minQuantity,
          purchasePrice = sys.purchasePrice,
          sellPrice = sys.sellPrice,
          updatedAt = now
        )

        // Delegate field value updates to FieldValueRepository
        val fieldQueries = fieldValueRepository.updateFieldValuesSqlQuery(
          itemId, collectionId, fieldValues, fields
        )

        // The item row update comes first, followed by the field-value statements in the order the
        // repository returned them.
        val statements = mutableListOf<SqlQuery>().apply {
          add(updateItemQuery)
          addAll(fieldQueries)
        }

        // The write happens only after every statement has been built. On success, the id passed
        // in is returned unchanged.
        itemsRepository.writeTransaction(statements)
        Result.Success(itemId)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Result.Error(e)
    }
  }
}
