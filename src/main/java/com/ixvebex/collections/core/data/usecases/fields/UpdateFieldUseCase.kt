package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.utils.sanitise
import com.ixvebex.collections.ui.field.FieldError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to update an existing field in a collection.
 *
 * Constructor parameter:
 * @param repository An implementation of [FieldsRepository]
 */
class UpdateFieldUseCase(private val repository: FieldsRepository) {

    /**
     * Updates an existing field within a collection.
     *
     * This function is a suspend function that should be called in a coroutine.
     *
     * @param fieldId The field to update
     * @param collectionId The ID of the collection containing the field.
     * @param label The updated human-readable label of the field.
     * @param fieldType The updated type of the field.
     * @param fieldAttributes The updated attributes associated with the field type.
     * @param required Is the field required or not?
     * @return A [Result] object containing either:
     *   - [Result.Success] with Unit if the field was updated successfully.
     *   - [Result.Error] containing a [GeneralError] if an error occurred.
     */
    suspend operator fun invoke(
        fieldId: String,
        collectionId: String,
        label: String,
        fieldType: FieldType,
        fieldAttributes: FieldAttributes,
        required: Boolean,
    ): Result<Unit> {
        // A GeneralError thrown inside the IO block is returned as it is; any other exception is
        // reported as GeneralError.NetworkError.
        try {
            return withContext(Dispatchers.IO) {
                // The label is sanitised once, and that same value is blank-checked,
                // uniqueness-checked and stored.
                val sanitisedLabel = label.sanitise()
                // This return exits only the withContext block, and its Result becomes the return
                // value of invoke.
                if (sanitisedLabel.isBlank()) return@withContext Result.Error(
                    FieldError.FieldLabelEmpty
                )

                // The uniqueness check uses the sanitised label within collectionId, with fieldId
                // also passed to the repository.
                val labelExists =
                    repository.isFieldLabelExists(
                        collectionId,
                        sanitisedLabel,
                        fieldId
                    ) // Check if label is unique

                if (labelExists) {
                    return@withContext Result.Error(
                        FieldError.FieldLabelNotUnique
                    )
                }

                // The update is only built after both checks pass, so a rejected label never
                // reaches the database.
                val sqlQuery = repository.updateFieldSqlQuery(
                    fieldId, sanitisedLabel, fieldType, fieldAttributes, required
                )

                // The single update query is applied through writeTransaction.
                repository.writeTransaction(listOf(sqlQuery))
                return@withContext Result.Success(Unit)
            }
        } catch (e: GeneralError) {
            return Result.Error(e)
        } catch (e: Exception) {
            return Result.Error(
                GeneralError.NetworkError
            )
        }
    }
}
