/*
 * Produces a collection's sortable fields with their saved sort directions and saved order
 * applied. Fields come from getFieldsUseCase; the sortable ones become SortField entries with
 * direction NONE. The repository's stored sort config is then merged in by restoreSortState. A
 * field-lookup error is passed through, and any thrown exception becomes Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.collectionpreferences

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.SortField
import com.ixvebex.collections.core.data.model.field.isSortable
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.SortConfigData
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetSortConfigUseCase(
  private val collectionPreferencesRepository: CollectionPreferencesRepository,
  private val getFieldsUseCase: GetFieldsUseCase
) {

  suspend operator fun invoke(collectionId: String): Result<List<SortField>> {
    return try {
      withContext(Dispatchers.IO) {
        when (val fieldsResult = getFieldsUseCase(collectionId)) {
          is Result.Success -> {
            val allSortFields = fieldsResult.data
              .filter { it.isSortable }
              .map { field ->
                SortField(
                  fieldId = field.id,
                  fieldName = field.fieldSpecs.label,
                  sortDirection = SortDirection.NONE,
                  systemKey = field.fieldSpecs.systemKey,
                  fieldType = field.fieldSpecs.fieldType.identifier(),
                )
              }
            
            val rawSortConfig = collectionPreferencesRepository.getSortConfig(collectionId)
            Result.Success(restoreSortState(rawSortConfig, allSortFields))
          }

          is Result.Error -> Result.Error(fieldsResult.exception)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Result.Error(e)
    }
  }

  private fun restoreSortState(
    sortConfig: List<SortConfigData>,
    sortFields: List<SortField>,
  ): List<SortField> {
    // A stored direction string that matches no SortDirection name becomes NONE. If a fieldId
    // appears twice, associate keeps the last entry.
    val fieldIdToDirection = sortConfig.associate { data ->
      val direction =
        SortDirection.entries.firstOrNull { it.name == data.direction } ?: SortDirection.NONE
      data.fieldId to direction
    }

    // A field's priority is its index in the stored config, so earlier entries sort first.
    val priorityMap = sortConfig
      .withIndex()
      .associate { (index, data) -> data.fieldId to index }

    // Fields missing from the stored config get Int.MAX_VALUE and go last, keeping their original
    // order because sortedBy is stable. For example, stored [b, a] with fields [a, b, c] gives [b,
    // a, c].
    return sortFields
      .map { field ->
        val direction = fieldIdToDirection[field.fieldId] ?: SortDirection.NONE
        field.copy(sortDirection = direction, fieldType = field.fieldType)
      }
      .sortedBy { field ->
        priorityMap[field.fieldId] ?: Int.MAX_VALUE
      }
  }
}
