/*
 * Validates a new field label for a collection and, if it passes, persists the field on the IO
 * dispatcher. The label is sanitised, then rejected if blank or already used in the collection;
 * otherwise the repository builds an insert query with the next order index and writes it in one
 * transaction. Errors come back as Result.Error instead of being thrown.
 */
package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.utils.sanitise
import com.ixvebex.collections.ui.field.FieldError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateFieldUseCase(
    val repository: FieldsRepository
) {

    suspend operator fun invoke(
        collectionId: String,
        label: String,
        fieldType: FieldType,
        fieldAttributes: FieldAttributes,
        required: Boolean,
        systemKey: String? = null
    ): Result<String> {
        return try {
            withContext(Dispatchers.IO) {

                val trimmedLabel = label.sanitise()

                if (trimmedLabel.isBlank()) {
                    return@withContext Result.Error(FieldError.FieldLabelEmpty)
                }

                // Uniqueness is checked against the sanitised label, not the raw input.
                if (repository.isFieldLabelExists(collectionId, trimmedLabel)) {
                    return@withContext  Result.Error(FieldError.FieldLabelNotUnique)
                }

                // Places the new field after the current last one: if the highest order index is
                // 4, the new field gets 5.
                val nextOrderIndex = repository.getMaxOrderIndex(collectionId) + 1
                val createFieldSqlQuery = repository.createFieldSqlQuery(
                    collectionId,
                    trimmedLabel,
                    fieldType,
                    fieldAttributes,
                    required,
                    systemKey,
                    nextOrderIndex
                )

                repository.writeTransaction(listOf(createFieldSqlQuery))
                // The new field's id is read from the built query object.
                return@withContext Result.Success(createFieldSqlQuery.id)
            }
        } catch (e: FieldError) {
            Result.Error(e)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
