package com.ixvebex.collections.core.data.usecases.import_

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.import_.mapping.ColumnMapper
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for automatically mapping spreadsheet columns to collection fields
 */
class AutoMapColumnsUseCase(
    private val fieldsRepository: FieldsRepository
) {

    /**
     * Auto-map spreadsheet columns to collection fields
     *
     * @param collectionId The collection to import data into
     * @param spreadsheetHeaders List of column headers from the spreadsheet
     * @return Result with ColumnMapping containing auto-detected mappings
     */
    suspend operator fun invoke(
        collectionId: String,
        spreadsheetHeaders: List<String>
    ): Result<ColumnMapping> {
        // The try sits outside withContext, so exceptions thrown on the IO dispatcher are rethrown
        // here and turned into Result.Error.
        return try {
            withContext(Dispatchers.IO) {
                // Get all fields for the collection
                val fields = fieldsRepository.getCollectionFields(collectionId)

                // Create mapper and auto-map
                val mapper = ColumnMapper(fields, spreadsheetHeaders)
                // The mapping depends only on the fetched fields and the headers passed in;
                // nothing is saved here.
                val columnMapping = mapper.autoMap()

                Result.Success(columnMapping)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures are printed but not logged to analytics.
            Result.Error(e)
        }
    }
}
