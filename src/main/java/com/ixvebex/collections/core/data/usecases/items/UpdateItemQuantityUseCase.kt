/*
 * Replaces one item's quantity by reading the collection's field definitions and the stored item.
 * It rebuilds each stored field value as a typed value keyed by field id, overwrites the quantity
 * entry, and passes the map to UpdateItemUseCase. A returned Result.Error at any step stops the
 * chain and is passed on with its own exception.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal

class UpdateItemQuantityUseCase(
    private val getFieldsUseCase: GetFieldsUseCase,
    private val getItemByIdUseCase: GetItemByIdUseCase,
    private val updateItemUseCase: UpdateItemUseCase
) {
    suspend operator fun invoke(
        collectionId: String,
        itemId: String,
        newQuantity: BigDecimal
    ): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // 1. Get Field Definitions
                val fieldsResult = getFieldsUseCase(collectionId)
                if (fieldsResult is Result.Error) return@withContext Result.Error(fieldsResult.exception)
                val fields = (fieldsResult as Result.Success).data
                
                // Find quantity field
                val quantityField = fields.find {
                    // The first field whose type identifier is QUANTITY_ATTR is used, and a
                    // collection without one fails before the item is read.
                    it.fieldSpecs.fieldType.identifier() == "QUANTITY_ATTR"
                } ?: return@withContext Result.Error(IllegalStateException("No quantity field found in collection"))

                // 2. Get Current Item
                val itemResult = getItemByIdUseCase(itemId)
                if (itemResult is Result.Error) return@withContext Result.Error(itemResult.exception)
                // A successful lookup can still carry null data, which is treated as a missing
                // item.
                val currentItem = (itemResult as Result.Success).data ?: return@withContext Result.Error(IllegalStateException("Item not found"))

                // 3. Reconstruct map of {FieldId to TypedFieldValue}
                val values = currentItem.fieldValues.associate { fv ->
                    fv.fieldId to fv.fieldType.fromFieldValue(fv)
                }.toMutableMap()

                // Update quantity value
                values[quantityField.id] = TypedFieldValue.Quantity(newQuantity)

                // 4. Update Item
                val updateResult = updateItemUseCase(itemId, values, fields)
                // The map sent here holds every stored value plus the new quantity, alongside the
                // field definitions.
                if (updateResult is Result.Error) return@withContext Result.Error(updateResult.exception)

                Result.Success(Unit)
            }
        } catch (e: Exception) {
            // Thrown exceptions get a message prefix, but errors returned by the inner use cases
            // are passed on unwrapped.
            Result.Error(Exception("Failed to update item quantity: ${e.message}", e))
        }
    }
}
