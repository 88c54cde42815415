/*
 * Seeds sample data in a fixed order: create the collection, add two dropdown fields with their
 * options, reload the fields, then create 50 items. It does not create the Name and Quantity
 * fields; it expects them to exist on the new collection, found by system key. A failed collection
 * or field creation returns at once. A failed item is only left out of the count in the message.
 */
package com.ixvebex.collections.debug.domain.usecases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.data.usecases.fields.CreateFieldUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import kotlin.random.Random

/**
 * Debug only: creates a "T-shirts" collection with Size and Colour dropdown fields and 50 items
 * with random sizes, colours and quantities.
 */
class GenerateTShirtDataUseCase(
    private val createCollectionUseCase: CreateCollectionUseCase,
    private val createItemUseCase: CreateItemUseCase,
    private val createFieldUseCase: CreateFieldUseCase,
    private val fieldsRepository: FieldsRepository,
    private val dropdownRepository: DropdownRepository,
) {
    suspend operator fun invoke(): Result<String> = try {
        withContext(Dispatchers.IO) {
            // return@withContext leaves the whole block with this error and skips every later
            // step.
            val collectionId = when (val result = createCollectionUseCase("T-shirts")) {
                is Result.Success -> result.data
                is Result.Error -> return@withContext result
            }
            // Each dropdown field gets its options in one transaction.
            val dropdownFieldIds = listOf(
                "Size" to listOf("XS", "S", "M", "L", "XL"),
                "Colour" to listOf("Black", "White", "Red", "Blue", "Green"),
            ).map { (label, options) ->
                val fieldId = when (val result = createFieldUseCase(collectionId, label, FieldTypeDropDown, FieldTypeDropDown.Attr(), false)) {
                    is Result.Success -> result.data
                    is Result.Error -> return@withContext result
                }
                // mapIndexed passes each option's position as sortIndex, so the options keep their
                // list order, XS through XL.
                dropdownRepository.writeTransaction(
                    options.mapIndexed { index, option ->
                        dropdownRepository.createDropdownSqlQuery(fieldId = fieldId, label = option, collectionId = collectionId, sortIndex = index)
                    }
                )
                fieldId
            }

            val fields = fieldsRepository.getCollectionFields(collectionId)
            // first throws when no field has this system key, and the outer catch turns that into
            // Result.Error.
            val nameField = fields.first { it.fieldSpecs.systemKey == SystemKey.Name.value }
            val quantityField = fields.first { it.fieldSpecs.systemKey == SystemKey.Quantity.value }
            // The options are read back from the repository, so the items use their stored ids and
            // labels.
            val optionsByField = dropdownFieldIds.associateWith { dropdownRepository.getDropDowns(it) }

            var created = 0
            for (i in 1..50) {
                // Random.nextLong(0, 20) excludes the upper bound, so quantities range from 0 to
                // 19.
                val values = mutableMapOf<String, TypedFieldValue>(
                    nameField.id to TypedFieldValue.Text("T-shirt $i"),
                    quantityField.id to TypedFieldValue.Quantity(BigDecimal.valueOf(Random.nextLong(0, 20))),
                )
                optionsByField.forEach { (fieldId, options) ->
                    val option = options.random()
                    values[fieldId] = TypedFieldValue.DropDown(listOf(option.id), listOf(option.label))
                }
                if (createItemUseCase(collectionId, values, fields) is Result.Success) created++
            }
            Result.Success("Created T-shirt collection with $created items")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Result.Error(e)
    }
}
