package com.ixvebex.collections.core.data.usecases.items

import android.util.Log
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.repositories.FieldValueRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.image.SaveLocalImageUseCase
import com.ixvebex.collections.core.data.usecases.image.ScheduleImageUploadUseCase
import com.ixvebex.collections.core.data.usecases.validation.ValidateUniqueFieldsUseCase
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.utils.uuid
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates an item with its field values in one write, then stores its images locally and queues
 * them for upload.
 */
class CreateItemUseCase(
    private val itemsRepository: ItemsRepository,
    private val fieldValueRepository: FieldValueRepository,
    private val saveLocalImageUseCase: SaveLocalImageUseCase,
    private val scheduleImageUploadUseCase: ScheduleImageUploadUseCase,
    private val validateUniqueFieldsUseCase: ValidateUniqueFieldsUseCase,
) {
    /**
     * Create a new item
     *
     * @param collectionId The collection to add the item to
     * @param fieldValues Map of field ID to typed field values
     * @param fields List of field definitions for validation
     * @param pendingImages List of images to save (will be saved locally and queued for upload)
     * @param folderId Optional folder to place the item in
     * @return Result containing the created item ID or error
     */
    suspend operator fun invoke(
        collectionId: String,
        fieldValues: Map<String, TypedFieldValue>,
        fields: List<Field>,
        pendingImages: List<PendingImage> = emptyList(),
        folderId: String? = null,
    ): Result<String> {
        return try {
            // Validate collection ID
            if (collectionId.isBlank()) {
                // isBlank also rejects whitespace-only IDs. This returns before any IO work is
                // started.
                return Result.Error(IllegalArgumentException("Collection ID cannot be empty"))
            }

            // Perform all database operations on IO dispatcher
            withContext(Dispatchers.IO) {
                // VALIDATE: Check unique constraints before creating
                val fieldValidation = validateUniqueFieldsUseCase.invoke(
                    collectionId,
                    fieldValues,
                    fields,
                )

                // A failed uniqueness check returns before any query is built or run, so nothing
                // is written for a rejected item.
                if (fieldValidation is Result.Error) {
                    return@withContext fieldValidation
                }

                // Generate item ID
                val itemId = uuid()
                // Instant.toString gives ISO-8601 UTC text. updatedAt reuses the same value, so a
                // new item starts with equal timestamps.
                val createdAt = Instant.now().toString()

                // Extract system field values
                val systemFields = fieldValueRepository.extractSystemFieldValues(fieldValues, fields)

                // Build queries
                val itemQuery = itemsRepository.createItemSqlQuery(
                    itemId = itemId,
                    collectionId = collectionId,
                    name = systemFields.name,
                    description = systemFields.description,
                    barcode = systemFields.barcode,
                    quantity = systemFields.quantity,
                    unit = systemFields.unit,
                    minQuantity = systemFields.minQuantity,
                    purchasePrice = systemFields.purchasePrice,
                    sellPrice = systemFields.sellPrice,
                    imagePath = null,
                    folderId = folderId,
                    createdAt = createdAt,
                    updatedAt = createdAt,
                )

                // Field value queries
                val fieldQueries = fieldValueRepository.createFieldValueSqlQueries(
                    collectionItemId = itemId,
                    collectionId = collectionId,
                    fieldValues = fieldValues,
                    fields = fields,
                )

                // Execute all in ONE transaction
                val allQueries = mutableListOf<SqlQuery>()
                // The item row is queued ahead of its field values, so they are written after the
                // item they belong to.
                allQueries.add(itemQuery)
                allQueries.addAll(fieldQueries)
                itemsRepository.writeTransaction(allQueries)

                // Create local image records
                var imageSaveFailed = false
                // Images are saved after the transaction commits, so an image failure never rolls
                // back the item. The list index becomes the stored order, starting at 0, so the
                // first pending image gets order 0.
                pendingImages.forEachIndexed { index, pendingImage ->
                    val imageResult = saveLocalImageUseCase(
                        uri = pendingImage.uri,
                        collectionId = collectionId,
                        itemId = itemId,
                        fieldId = pendingImage.fieldId,
                        isPrimary = pendingImage.isPrimary,
                        sortIndex = index.toLong(),
                    )
                    when (imageResult) {
                        is Result.Error -> {
                            imageResult.exception.printStackTrace()
                            // Continue saving other images
                            imageSaveFailed = true
                        }
                        is Result.Success -> Unit
                    }
                }

                // Image failures are only logged. The call still returns Success with the new item
                // ID.
                if (imageSaveFailed) {
                    Log.e(
                        "images",
                        "Warning: Some images failed to save for item $itemId",
                    )
                }

                // The upload is scheduled once per call whenever images were supplied, even if
                // every local save failed.
                if (pendingImages.isNotEmpty()) {
                    scheduleImageUploadUseCase.invoke()
                }

                return@withContext Result.Success(itemId)
            }
        } catch (e: Exception) {
            // Any exception, including one from the write transaction, is returned as Result.Error
            // instead of being thrown.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
