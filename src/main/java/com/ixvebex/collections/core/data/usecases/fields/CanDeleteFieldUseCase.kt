package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.isImageField
import com.ixvebex.collections.core.data.repositories.FieldValueRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CanDeleteFieldUseCase(
    private val fieldsRepository: FieldsRepository,
    private val fieldValueRepository: FieldValueRepository,
    private val itemMediaRepository: ItemMediaRepository
) {

    /**
     * Returns true if a field can be deleted without data loss.
     * For image fields: checks whether the field has any media.
     * For all other fields: checks whether the field has any values.
     */
    suspend operator fun invoke(fieldId: String): Result<Boolean> {
        // Any exception thrown by a repository call is returned as Result.Error instead of being
        // propagated to the caller.
        return try {
            withContext(Dispatchers.IO) {
                // An unknown id gives Result.Error, not Success(false), so callers can tell a
                // missing field apart from one that holds data.
                val field = fieldsRepository.getFieldById(fieldId)
                    ?: return@withContext Result.Error(Exception("Field not found"))

                // Image fields are checked only against stored media, and other fields only
                // against stored values.
                val canDelete = if (field.isImageField) {
                    !itemMediaRepository.fieldContainsMedia(fieldId)
                } else {
                    !fieldValueRepository.hasFieldValues(fieldId)
                }

                Result.Success(canDelete)
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
