/*
 * Works out which field ids a collection should show in a given items view. It first reads the
 * stored view config from the preferences repository. If that holds no list for the view, it
 * builds defaults from the collection's fields, fetched through GetFieldsUseCase. All the work
 * runs on the IO dispatcher, and any thrown exception is returned as Result.Error rather than
 * rethrown.
 */
package com.ixvebex.collections.core.data.usecases.collectionpreferences

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetVisibleFieldsUseCase(
    private val collectionPreferencesRepository: CollectionPreferencesRepository,
    private val getFieldsUseCase: GetFieldsUseCase
) {
    suspend operator fun invoke(
        collectionId: String,
        viewType: ItemsViewType,
    ): Result<List<String>> {
        return try {
            withContext(Dispatchers.IO) {
                // First try to get stored visible fields
                val viewConfig = collectionPreferencesRepository.getViewConfig(collectionId)

                // THUMBNAIL reads gridConfig, so thumbnail and grid share one stored list, and a
                // stored grid list replaces the image-only thumbnail default.
                val storedFields = when (viewType) {
                    ItemsViewType.LIST -> viewConfig.listConfig.visibleFields
                    ItemsViewType.GRID -> viewConfig.gridConfig.visibleFields
                    ItemsViewType.THUMBNAIL -> viewConfig.gridConfig.visibleFields
                    ItemsViewType.TABLE -> viewConfig.tableConfig.visibleFields
                }

                // Only null counts as "not stored". An empty stored list is returned as it is,
                // showing no fields, and does not fall back to the defaults.
                if (storedFields != null) {
                    Result.Success(storedFields)
                } else {
                    // Generate defaults if none stored
                    when (val fieldsResult = getFieldsUseCase(collectionId)) {
                        is Result.Success -> {
                            val defaultFields =
                                getDefaultVisibleFields(fieldsResult.data, viewType)
                            Result.Success(defaultFields)
                        }

                        is Result.Error -> {
                            // A failure to fetch the fields is passed through with its original
                            // exception, so callers see the same error GetFieldsUseCase reported.
                            Result.Error(fieldsResult.exception)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions thrown by getViewConfig or getFieldsUseCase end up here and are wrapped
            // in Result.Error after being printed.
            Result.Error(e)
        }
    }

    /**
     * Chooses default ids by checking each field's fieldSpecs.systemKey against SystemKey values,
     * keeping the order of allFields. For example, given fields [Name, a custom field with no
     * systemKey, Image], LIST gives the Name and Image ids, GRID gives the same two, THUMBNAIL
     * gives Image only, and TABLE gives all three.
     */
    private fun getDefaultVisibleFields(
        allFields: List<Field>,
        viewType: ItemsViewType
    ): List<String> {
        return when (viewType) {
            ItemsViewType.LIST -> {
                // For list view, show system fields by default
                allFields
                    .filter { it.fieldSpecs.systemKey != null }
                    .map { it.id }
            }

            ItemsViewType.GRID -> {
                // For grid view, show essential fields only
                allFields
                    .filter {
                        it.fieldSpecs.systemKey == SystemKey.Name.value ||
                                it.fieldSpecs.systemKey == SystemKey.Description.value ||
                                it.fieldSpecs.systemKey == SystemKey.Image.value
                    }
                    .map { it.id }
            }

            ItemsViewType.THUMBNAIL -> {
                // For thumbnail view, show the image field only
                allFields
                    .filter {
                        it.fieldSpecs.systemKey == SystemKey.Image.value
                    }
                    .map { it.id }
            }

            ItemsViewType.TABLE -> {
                // For table view, show all fields as columns
                allFields
                    .map { it.id }
            }
        }
    }
}
