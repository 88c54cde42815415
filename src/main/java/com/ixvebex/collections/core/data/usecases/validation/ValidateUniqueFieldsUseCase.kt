/*
 * Keeps only the text, barcode and number fields whose attributes flag them unique. For each of
 * those, it asks FieldValueRepository whether another item in the collection already holds the
 * same value. The first conflict stops the scan and is reported as a DuplicateUniqueFieldException
 * carrying the field's label. Any exception thrown along the way is also returned as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.validation

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.repositories.FieldValueRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Validates that fields marked as "unique" don't already have the same value
 * in any other item of the same collection.
 */
class ValidateUniqueFieldsUseCase(
    private val fieldValueRepository: FieldValueRepository
) {
    /**
     * excludeItemId is null by default and is handed unchanged to every repository check; the
     * result is Success(Unit) only when no unique field conflicts.
     */
    suspend operator fun invoke(
        collectionId: String,
        fieldValues: Map<String, TypedFieldValue>,
        fields: List<Field>,
        excludeItemId: String? = null
    ): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // The casts assume a field's attributes match its type; a mismatch throws
                // ClassCastException, which the outer catch turns into Result.Error.
                val uniqueFields = fields.filter { field ->
                    when (field.fieldSpecs.fieldType) {
                        is FieldTypeText -> (field.fieldSpecs.fieldAttributes as FieldTypeText.Attr).unique
                        is FieldTypeBarcode -> (field.fieldSpecs.fieldAttributes as FieldTypeBarcode.Attr).unique
                        is FieldTypeNumber -> (field.fieldSpecs.fieldAttributes as FieldTypeNumber.Attr).unique
                        else -> false
                    }
                }
                for (field in uniqueFields) {
                    // Unique fields with no entry in fieldValues are skipped, and so are null
                    // values, so neither can ever cause a conflict.
                    val fieldValue = fieldValues[field.id] ?: continue
                    if (fieldValue.isNullValue) continue

                    val hasConflict = fieldValueRepository.hasUniqueValueConflict(
                        collectionId,
                        field,
                        fieldValue,
                        excludeItemId
                    )
                    if (hasConflict) {
                        // Leaving withContext here reports only the first clash; if a unique text
                        // field and a unique barcode field both collide, only the one listed
                        // earlier in fields is named.
                        return@withContext Result.Error(
                            DuplicateUniqueFieldException(field.fieldSpecs.label)
                        )
                    }
                }
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            // Repository and cast errors become Result.Error instead of propagating, and a
            // CancellationException is caught here as well.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
