/*
 * Fills a new collection with 30 randomly generated wine entries for debugging. It creates the
 * collection from a template, reads back that collection's fields, finds each target field by
 * system key or label text, and loads the options of the four dropdown fields once. It then builds
 * one value map per item from fixed word lists and random numbers, and passes each map to the
 * item-creation use case together with the full field list. All work runs on the IO dispatcher. A
 * failure before the item loop becomes a Result.Error, while a failing item is only logged and
 * left out of the created count.
 */
package com.ixvebex.collections.debug.domain.usecases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.template.CollectionTemplate
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionFromTemplateUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.random.Random

class GenerateWineTemplateDataUseCase(
    private val createCollectionFromTemplateUseCase: CreateCollectionFromTemplateUseCase,
    private val createItemUseCase: CreateItemUseCase,
    private val fieldsRepository: FieldsRepository,
    private val dropdownRepository: DropdownRepository
) {
    /**
     * The collection must be created first, because every later field and dropdown lookup depends
     * on the id it returns.
     */
    suspend operator fun invoke(): Result<String> = try {
        withContext(Dispatchers.IO) {
            // 1. Create the collection using the Tools template
            val collectionResult = createCollectionFromTemplateUseCase(CollectionTemplate.Tools)
            // An Error from template creation is returned unchanged out of withContext, so no
            // fields are read and no items are created.
            val collectionId = when (collectionResult) {
                is Result.Success -> collectionResult.data
                is Result.Error -> return@withContext collectionResult
            }

            delay(100)

            // 2. Get the field definitions to map fields
            val fields = fieldsRepository.getCollectionFields(collectionId)

            // Identify fields
            val nameField = fields.first { it.fieldSpecs.systemKey == SystemKey.Name.value }
            val quantityField = fields.first { it.fieldSpecs.systemKey == SystemKey.Quantity.value }
            val priceField = fields.first { it.fieldSpecs.systemKey == SystemKey.PurchasePrice.value }
            // Label matching is a case-insensitive substring test, and first() takes the earliest
            // match in the repository's order, so any label containing "Type" can be picked. If
            // nothing matches, first() throws NoSuchElementException, which the outer catch turns
            // into Result.Error.
            val vintageField = fields.first { it.fieldSpecs.label.contains("Vintage", ignoreCase = true) }
            val grapeField = fields.first { it.fieldSpecs.label.contains("Grape", ignoreCase = true) }
            val typeField = fields.first { it.fieldSpecs.label.contains("Type", ignoreCase = true) }
            val regionField = fields.first { it.fieldSpecs.label.contains("Region", ignoreCase = true) }
            val bottleField = fields.first { it.fieldSpecs.label.contains("Bottle", ignoreCase = true) }
            val conditionField = fields.first { it.fieldSpecs.label.contains("Condition", ignoreCase = true) }
            val purchaseDateField = fields.first { it.fieldSpecs.label.contains("Purchase Date", ignoreCase = true) }

            // Fetch dropdown options
            val grapeOptions = dropdownRepository.getDropDowns(grapeField.id)
            // Each option list is fetched once and reused for all 30 items. If a list is empty,
            // random() throws inside each item's try block, so every item is skipped and created
            // stays 0.
            val typeOptions = dropdownRepository.getDropDowns(typeField.id)
            val bottleOptions = dropdownRepository.getDropDowns(bottleField.id)
            val conditionOptions = dropdownRepository.getDropDowns(conditionField.id)

            val wineryPrefixes = listOf(
                "Château", "Domaine", "Villa", "Casa", "Estate", "Bodega",
                "Tenuta", "Quinta", "Weingut", "Clos"
            )
            val wineryNames = listOf(
                "Montrose", "Bella Vista", "Serena", "Luna", "Rosewood",
                "Valmont", "Fiore", "Solara", "Aurora", "Cascina",
                "Riviera", "Meridian", "Valsanto", "Lunaris", "Celeste",
                "Altavista", "Miraflores", "Colina", "Luminara", "Estrella",
                "Monterey", "Silvano", "Corvina", "Allegro", "Sonata",
                "Harmonia", "Ravello", "Paradiso", "Serenata", "Bellavino"
            )
            val wineSuffixes = listOf(
                "Reserve", "Grand Cru", "Selection", "Estate", "Limited Edition",
                "Private Reserve", "Heritage", "Signature", "Premium", "Reserva"
            )

            val regions = listOf(
                "Napa Valley", "Bordeaux Region", "Tuscany Hills", "Rioja Province",
                "Douro Valley", "Marlborough Plains", "Barossa Valley",
                "Sonoma Coast", "Loire Valley", "Piedmont Region",
                "Mendoza Hills", "Willamette Valley", "Stellenbosch",
                "Mosel Valley", "Chianti Region", "Priorat Valley",
                "Central Otago", "Margaret River", "Rhône Valley",
                "Alsace Region"
            )

            val cellars = listOf(
                "Cellar A", "Wine Rack 1", "Storage Room", "Climate Cabinet",
                "Basement Left", "Basement Right", "Wine Fridge", "Main Cellar"
            )

            // Names are built before the loop, one per index. Each name picks its prefix and
            // winery independently and adds a suffix on a coin flip, so the same name can appear
            // more than once.
            val names = (0 until 30).map {
                val winery = wineryPrefixes.random() + " " + wineryNames.random()
                val suffix = if (Random.nextBoolean()) " " + wineSuffixes.random() else ""
                winery + suffix
            }

            // 3. Generate 30 items
            var created = 0
            // Each iteration has its own try block, so an exception while building or creating one
            // item is printed and the loop moves on to the next index.
            for (i in 0 until 30) {
                try {
                    // A fresh map is built for each item, keyed by field id, and each value is
                    // wrapped in the TypedFieldValue subtype used for that field.
                    val itemValues = mutableMapOf<String, TypedFieldValue>()

                    // Name
                    itemValues[nameField.id] = TypedFieldValue.Text(names[i])

                    // Quantity (1 to 6)
                    itemValues[quantityField.id] = TypedFieldValue.Quantity(
                        BigDecimal.valueOf(Random.nextInt(1, 7).toDouble())
                    )

                    // Purchase Price (61% cheap, 25% mid-range, 14% expensive)
                    val roll = Random.nextInt(100)
                    // The roll runs from 0 to 99. For example, a roll of 61 takes the mid-range
                    // branch and gives a price in [50.0, 100.0), because nextDouble excludes its
                    // upper bound.
                    val price = if (roll in 0..60) {
                        Random.nextDouble(20.0, 50.0) // Cheap wine
                    } else if (roll in 61..85) {
                        Random.nextDouble(50.0, 100.0) // Mid-range wine
                    } else {
                        Random.nextDouble(100.0, 250.0) // Expensive wine
                    }
                    // BigDecimal.valueOf(double) keeps the double's shortest decimal form, so a
                    // price such as 37.48291 is stored unrounded rather than cut to cents.
                    itemValues[priceField.id] = TypedFieldValue.Currency(
                       BigDecimal.valueOf(price)
                    )

                    // Vintage (2015 - 2023)
                    val vintage = Random.nextInt(2015, 2024)
                    // The year goes through a double, so 2019 becomes the BigDecimal 2019.0 with a
                    // scale of 1.
                    itemValues[vintageField.id] = TypedFieldValue.Number(
                        BigDecimal.valueOf(vintage.toDouble())
                    )

                    // Grape Variety
                    val grape = grapeOptions.random()
                    // A dropdown value holds two parallel single-element lists: the chosen
                    // option's id and its label.
                    itemValues[grapeField.id] = TypedFieldValue.DropDown(
                        listOf(grape.id),
                        listOf(grape.label)
                    )

                    // Type
                    val type = typeOptions.random()
                    itemValues[typeField.id] = TypedFieldValue.DropDown(
                        listOf(type.id),
                        listOf(type.label)
                    )

                    // Region
                    itemValues[regionField.id] = TypedFieldValue.Text(regions.random())

                    // Bottle Size
                    val bottle = bottleOptions.random()
                    itemValues[bottleField.id] = TypedFieldValue.DropDown(
                        listOf(bottle.id),
                        listOf(bottle.label)
                    )

                    // Condition
                    val condition = conditionOptions.random()
                    itemValues[conditionField.id] = TypedFieldValue.DropDown(
                        listOf(condition.id),
                        listOf(condition.label)
                    )

                    // Purchase Date (last 2 years)
                    val daysAgo = Random.nextLong(1, 730)
                    // nextLong's upper bound is exclusive, so daysAgo runs from 1 to 729 and the
                    // date is never today. The date is then formatted as yyyy-MM-dd.
                    val date = LocalDate.now().minusDays(daysAgo)
                    itemValues[purchaseDateField.id] = TypedFieldValue.Date(
                        date.format(DateTimeFormatter.ISO_LOCAL_DATE)
                    )

                    // The full field list is passed along with the values. Only a Success counts
                    // toward created, and an Error result is dropped without being logged.
                    val result = createItemUseCase(
                        collectionId,
                        itemValues,
                        fields
                    )

                    if (result is Result.Success) {
                        created++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Success is returned even when created is below 30 or zero, so the count in the
            // message is the only sign that items were skipped.
            return@withContext Result.Success("Successfully created wine collection from template with $created items")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception thrown outside the per-item try, such as a missing field in first() or a
        // failing repository call, ends up here and is returned as an Error instead of being
        // rethrown.
        Result.Error(e)
    }
}
