/*
 * Runs a spreadsheet import into one collection on the IO dispatcher. It loads the collection's
 * fields once and shares that list with both ImportValidator and ImportExecutor. Rows are
 * validated first, then a FolderResolver bound to the collection is built and handed to the
 * executor. The executor imports the validator's output rows, not the raw input, and forwards
 * progress to the caller's callback. Any exception along the way becomes Result.Error instead of
 * propagating.
 */
package com.ixvebex.collections.core.data.usecases.import_

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.usecases.dropdown.CreateDropdownUseCase
import com.ixvebex.collections.core.data.usecases.folders.CreateFolderUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import com.ixvebex.collections.core.import_.executor.ImportConfig
import com.ixvebex.collections.core.import_.executor.ImportExecutor
import com.ixvebex.collections.core.import_.executor.ImportProgress
import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.folder.FolderResolver
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import com.ixvebex.collections.core.import_.model.SpreadsheetRow
import com.ixvebex.collections.core.import_.validation.ImportValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for executing the actual import of validated rows
 */
class ExecuteImportUseCase(
    private val createItemUseCase: CreateItemUseCase,
    private val createDropdownUseCase: CreateDropdownUseCase,
    private val createFolderUseCase: CreateFolderUseCase,
    private val fieldsRepository: FieldsRepository,
    private val dropdownRepository: DropdownRepository,
    private val foldersRepository: FoldersRepository
) {

    /**
     * Execute the import
     *
     * @param collectionId The collection to import data into
     * @param rows List of spreadsheet rows to import
     * @param columnMapping Column mapping configuration
     * @param importConfig Import configuration
     * @param progressCallback Optional callback for progress updates
     * @return Result with ImportResult
     */
    suspend operator fun invoke(
        collectionId: String,
        rows: List<SpreadsheetRow>,
        columnMapping: ColumnMapping,
        importConfig: ImportConfig,
        progressCallback: (ImportProgress) -> Unit = {}
    ): Result<ImportResult> {
        // The try sits outside withContext, so exceptions thrown inside the IO block propagate
        // back here and are caught. This covers failures from the field lookup, validation, folder
        // resolution and item creation.
        return try {
            // Repository reads and item creation run here, off the caller's thread, so invoke can
            // be called from the main thread.
            withContext(Dispatchers.IO) {
                // Get fields for validation
                val fields = fieldsRepository.getCollectionFields(collectionId)

                // Validate rows first
                val validator = ImportValidator(fields, columnMapping)
                // Validation uses the same fields list that the executor receives below, so both
                // steps see one consistent snapshot of the collection's fields.
                val validationResult = validator.validateRows(rows)

                // Create folder resolver
                val folderResolver = FolderResolver(
                    createFolderUseCase,
                    foldersRepository,
                    collectionId
                )

                // Create executor
                val executor = ImportExecutor(
                    createItemUseCase = createItemUseCase,
                    createDropdownUseCase = createDropdownUseCase,
                    dropdownRepository = dropdownRepository,
                    folderResolver = folderResolver,
                    fields = fields,
                    collectionId = collectionId
                )

                // Execute import
                val importResult = executor.execute(
                    validatedRows = validationResult.rows,
                    columnMapping = columnMapping,
                    importConfig = importConfig,
                    progressCallback = progressCallback
                )

                // Success here only means no exception was thrown; this method does not inspect
                // the ImportResult returned by the executor.
                Result.Success(importResult)
            }
        } catch (e: Exception) {
            // The failure is printed to the console only. Unlike ScheduleImageUploadUseCase,
            // nothing is sent to AppAnalytics here.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
