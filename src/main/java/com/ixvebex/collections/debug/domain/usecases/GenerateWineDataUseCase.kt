/*
 * Builds a debug wine collection from a bundled JSON asset. It reads and decodes a list of
 * WineData, creates a collection, looks up that collection's system-key fields, then creates one
 * item per wine. All work runs on Dispatchers.IO. Setup failures become Result.Error, while a
 * failure on a single wine is printed and skipped.
 */
package com.ixvebex.collections.debug.domain.usecases

import android.content.Context
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import com.ixvebex.collections.debug.WineData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.math.BigDecimal

/**
 * Use case for generating wine collection data from JSON for debug purposes.
 */
class GenerateWineDataUseCase(
    private val createCollectionUseCase: CreateCollectionUseCase,
    private val createItemUseCase: CreateItemUseCase,
    private val fieldsRepository: FieldsRepository,
    private val context: Context,
) {
    /**
     * ignoreUnknownKeys lets the asset carry JSON properties that WineData does not declare
     * without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend operator fun invoke(): Result<String> {
        return try {
            withContext(Dispatchers.IO) {
                // Load JSON from assets
                val jsonString = try {
                    context.assets.open("wine_collection_1000_simple.json")
                        .bufferedReader().use { it.readText() }
                } catch (e: Exception) {
                    // A missing or unreadable asset returns an error from the withContext block
                    // instead of throwing, so the outer catch does not handle this case.
                    return@withContext Result.Error(Exception("Wine collection JSON file not found in assets: ${e.message}"))
                }

                // Parse wine data
                val wineList = json.decodeFromString<List<WineData>>(jsonString)

                // Create wine collection
                val createCollectionResult = createCollectionUseCase("Wine Collection")
                if (createCollectionResult is Result.Error) {
                    return@withContext createCollectionResult
                }
                // Reached only when the result is not Result.Error; if it were any other
                // non-Success type, the cast would throw and the outer catch would return
                // Result.Error.
                val collectionId = (createCollectionResult as Result.Success).data

                // Get the created collection fields
                val fields = fieldsRepository.getCollectionFields(collectionId)

                // Find system key fields
                val nameField = fields.find { it.fieldSpecs.systemKey == SystemKey.Name.value }!!
                // As with the name lookup above, every lookup uses !!, so a collection lacking any
                // of these system keys throws before any item is created and ends as Result.Error.
                val descriptionField =
                    fields.find { it.fieldSpecs.systemKey == SystemKey.Description.value }!!
                val barcodeField = fields.find { it.fieldSpecs.systemKey == SystemKey.Barcode.value }!!
                val quantityField = fields.find { it.fieldSpecs.systemKey == SystemKey.Quantity.value }!!
                val unitField = fields.find { it.fieldSpecs.systemKey == SystemKey.Unit.value }!!
                val minQuantityField = fields.find { it.fieldSpecs.systemKey == SystemKey.MinQuantity.value }!!
                val purchasePriceField = fields.find { it.fieldSpecs.systemKey == SystemKey.PurchasePrice.value }!!
                val sellPriceField = fields.find { it.fieldSpecs.systemKey == SystemKey.SellPrice.value }!!

                // Create items for each wine sequentially
                var successCount = 0
                // Wines are processed one after another, and successCount counts only
                // Result.Success outcomes, so items whose creation returns an error are silently
                // left out of the count.
                wineList.forEach { wine ->
                    try {
                        val fieldValues = mutableMapOf<String, TypedFieldValue>()

                        // Basic fields
                        fieldValues[nameField.id] = TypedFieldValue.Text(wine.name)
                        fieldValues[descriptionField.id] = TypedFieldValue.Text(wine.notes)
                        fieldValues[barcodeField.id] = TypedFieldValue.Barcode(wine.barcode)

                        // Quantity (assume 1 bottle per item)
                        fieldValues[quantityField.id] = TypedFieldValue.Quantity(BigDecimal.valueOf(1.0))
                        // Every item gets the same unit and minimum quantity, whatever the wine
                        // data says.
                        fieldValues[unitField.id] = TypedFieldValue.Text("bottles")
                        fieldValues[minQuantityField.id] = TypedFieldValue.Quantity(BigDecimal.valueOf(1.0))

                        // Prices
                        fieldValues[purchasePriceField.id] = TypedFieldValue.Currency(BigDecimal.valueOf(wine.purchase_price_eur))
                        // For example, a purchase price of 10.0 gives a sell price of 10.0 × 1.3,
                        // about 13.
                        fieldValues[sellPriceField.id] =
                            TypedFieldValue.Currency(BigDecimal.valueOf(wine.purchase_price_eur * 1.3)) // 30% markup

                        // Create item directly with all values
                        val createItemResult = createItemUseCase(collectionId, fieldValues, fields)

                        if (createItemResult is Result.Success) {
                            successCount++
                        }
                    } catch (e: Exception) {
                        // Printing the exception and carrying on lets the remaining wines still be
                        // created.
                        e.printStackTrace()
                    }
                }

                // Returned even when successCount is 0, for example for an empty JSON list or when
                // every item fails.
                Result.Success("Successfully created wine collection with $successCount items")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // This covers decoding errors, the failed field lookups and other exceptions thrown
            // during collection setup.
            Result.Error(e)
        }
    }
}
