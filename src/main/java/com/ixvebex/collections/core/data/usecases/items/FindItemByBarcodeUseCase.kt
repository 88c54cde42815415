package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FolderScope
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.model.field.isBarcodeField
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for finding an item by barcode from a [com.ixvebex.collections.core.data.model.field.BarcodeField]
 * within a specific collection.
 *
 * Returns the first item that has a field value equal to the barcode.
 * If no items match, or the collection has no barcode field, returns Success(null).
 *
 * @param itemsRepository Repository for accessing item data.
 * @param getFieldsUseCase Use case for retrieving fields of a collection.
 */
class FindItemByBarcodeUseCase(
    private val itemsRepository: ItemsRepository,
    private val getFieldsUseCase: GetFieldsUseCase
) {
    suspend operator fun invoke(
        collectionId: String,
        barcode: String
    ): Result<ItemWithFieldValues?> {
        return try {
            withContext(Dispatchers.IO) {
                // Retrieve collection fields to check for a BarcodeField
                val fieldsResult = getFieldsUseCase(collectionId)
                // A field lookup error is passed through as is, without the barcode message added
                // in the catch below.
                if (fieldsResult is Result.Error) {
                    return@withContext Result.Error(fieldsResult.exception)
                }
                val fields = (fieldsResult as Result.Success).data
                val hasBarcodeField = fields.any { it.isBarcodeField }

                if (!hasBarcodeField) {
                    // No BarcodeField in this collection, so no items can match this barcode.
                    return@withContext Result.Success(null)
                }

                // Query items search using the barcode string as query
                val queryParams = ItemsQueryParams(
                    searchQuery = barcode,
                    filterState = FilterState(),
                    folderScope = FolderScope.All
                )

                // The search is only a pre-filter. The check below keeps only items with a field
                // value exactly equal to the barcode, matched case-sensitively against any field.
                val matchedItems = itemsRepository.getItemsWithFieldValues(collectionId, queryParams)

                // Find the first item with a field value exactly equal to the barcode
                val exactMatch = matchedItems.firstOrNull { item ->
                    item.fieldValues.any { it.valueText == barcode }
                }

                // Null when no result matches exactly. If several items share the barcode, the
                // first in repository order wins.
                Result.Success(exactMatch)
            }
        }
        catch(e: Exception) {
            // Thrown failures are wrapped with a barcode-specific message, and the original is
            // kept as the cause.
            Result.Error(Exception("Failed to find item by barcode: ${e.message}", e))
        }
    }
}
