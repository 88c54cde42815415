/*
 * Decides whether edited field values differ from the stored item, or from field defaults when
 * itemId is null. invoke runs the check on the IO dispatcher and picks the branch.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IsItemModifiedUseCase(
    private val itemsRepository: ItemsRepository
) {

    suspend operator fun invoke(
        itemId: String?,
        currentFieldValues: Map<String, TypedFieldValue>,
        fields: List<Field>
    ): Boolean = try {
        withContext(Dispatchers.IO) {
            if (itemId == null) {
                checkNewItemModified(currentFieldValues, fields)
            } else {
                checkExistingItemModified(itemId, currentFieldValues, fields)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception counts as modified.
        true
    }

    private fun checkNewItemModified(
        currentFieldValues: Map<String, TypedFieldValue>,
        fields: List<Field>
    ): Boolean {
        val newItemDefaults = fields.associate { it.id to it.fieldSpecs.fieldType.default(it.fieldSpecs.fieldAttributes) }
        // The whole maps are compared, so an extra or missing key in currentFieldValues also
        // counts as a change, even when every value matches its default.
        return currentFieldValues != newItemDefaults
    }

    private suspend fun checkExistingItemModified(
        itemId: String,
        currentFieldValues: Map<String, TypedFieldValue>,
        fields: List<Field>
    ): Boolean {
        // An id with no stored item reports unmodified.
        val item = itemsRepository.getItemById(itemId) ?: return false
        val savedFieldValues = item.fieldValues.associate { it.fieldId to it.fieldType.fromFieldValue(it) }

        // Both sides are keyed only by fields, with absent values filled by defaults. Keys outside
        // fields are ignored, and a missing value equals an explicit default.
        val currentValuesNormalized = fields.associate { field ->
            field.id to (currentFieldValues[field.id] ?: field.fieldSpecs.fieldType.default(field.fieldSpecs.fieldAttributes))
        }

        val savedValuesNormalized = fields.associate { field ->
            field.id to (savedFieldValues[field.id] ?: field.fieldSpecs.fieldType.default(field.fieldSpecs.fieldAttributes))
        }

        return currentValuesNormalized != savedValuesNormalized
    }
}
