package com.ixvebex.collections.core.import_.executor

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.usecases.dropdown.CreateDropdownUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import com.ixvebex.collections.core.import_.folder.FolderResolver
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import com.ixvebex.collections.core.import_.mapping.MappingTarget
import com.ixvebex.collections.core.import_.validation.RowStatus
import com.ixvebex.collections.core.import_.validation.ValidatedRow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes an import of validated rows.
 *
 * Handles the actual data persistence:
 * 1. Creating items via CreateItemUseCase
 * 2. Auto-creating dropdown values
 * 3. Processing rows in batches of 250
 * 4. Progress reporting and cancellation support
 */
class ImportExecutor(
    private val createItemUseCase: CreateItemUseCase,
    private val createDropdownUseCase: CreateDropdownUseCase,
    private val dropdownRepository: DropdownRepository,
    private val folderResolver: FolderResolver,
    private val fields: List<Field>,
    private val collectionId: String
) {

    companion object {
        /**
         * Sets how often progress is reported and how often cancellation is checked.
         */
        private const val BATCH_SIZE = 250
    }

    /**
     * Execute the import for all validated rows.
     *
     * @param validatedRows Previously validated file rows
     * @param columnMapping The mapping from file columns to target fields
     * @param importConfig Configuration with cancellation support
     * @param progressCallback Called after each batch with progress
     * @return Import result with success/error/invalid breakdown
     */
    suspend fun execute(
        validatedRows: List<ValidatedRow>,
        columnMapping: ColumnMapping,
        importConfig: ImportConfig,
        progressCallback: (ImportProgress) -> Unit
    ): ImportResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        val results = mutableListOf<RowResult>()

        // Separate valid and invalid rows up-front
        val validRows = validatedRows.filter { it.status == RowStatus.VALID }
        // Rows whose status is neither VALID nor INVALID get no result and are not counted in any
        // summary.
        val invalidRows = validatedRows.filter { it.status == RowStatus.INVALID }

        // Create Invalid results for invalid rows
        invalidRows.forEach { row ->
            results.add(
                RowResult.Invalid(
                    rowIndex = row.originalRow.rowIndex,
                    reasons = row.issues.map { it.toString() }
                )
            )
        }

        // The total counts only valid rows, so progress excludes invalid ones. With 600 valid rows
        // the callback reports 250, 500 and then 600.
        val totalToProcess = validRows.size
        var processedCount = 0

        // Process in batches
        for (batch in validRows.chunked(BATCH_SIZE)) {

            // Cancellation is checked only between batches, so a batch already started always runs
            // to the end and up to 250 more items can be created after the request.
            if (importConfig.isCancelled()) {
                return@withContext createCancelledResult(results, startTime)
            }

            val batchResults = processBatch(batch, columnMapping)
            results.addAll(batchResults)

            processedCount += batch.size
            progressCallback(
                ImportProgress(
                    processedRows = processedCount,
                    totalRows = totalToProcess,
                    currentRow = batch.last().originalRow.rowIndex,
                    elapsedMs = System.currentTimeMillis() - startTime
                )
            )
        }

        // Clear folder cache
        folderResolver.clearCache()

        createSuccessResult(results, startTime)
    }

    /**
     * Process a batch of rows.
     */
    private suspend fun processBatch(
        rows: List<ValidatedRow>,
        columnMapping: ColumnMapping
    ): List<RowResult> {
        val results = mutableListOf<RowResult>()

        for (row in rows) {
            // An exception in one row becomes an Error result for that row, so the rest of the
            // batch still runs.
            try {
                val result = processRow(row, columnMapping)

                results.add(result)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()

                results.add(
                    RowResult.Error(
                        rowIndex = row.originalRow.rowIndex,
                        error = e.message ?: "Unknown error",
                        exception = e
                    )
                )
            }
        }

        return results
    }

    /**
     * Process a single row.
     */
    private suspend fun processRow(
        row: ValidatedRow,
        columnMapping: ColumnMapping
    ): RowResult {
        // Resolve folder ID from path
        val folderId = resolveFolderId(row, columnMapping)

        // Resolve / create dropdown values
        val resolvedValues = resolveDropdownItems(row, columnMapping)

        // Create item via use case
        val result = createItemUseCase(
            collectionId = collectionId,
            fieldValues = resolvedValues,
            fields = fields,
            pendingImages = emptyList(),
            folderId = folderId
        )

        return when (result) {
            is Result.Success -> {
                RowResult.Success(
                    rowIndex = row.originalRow.rowIndex,
                    itemId = result.data
                )
            }
            is Result.Error -> {
                RowResult.Error(
                    rowIndex = row.originalRow.rowIndex,
                    error = result.exception.message ?: "Unknown error",
                    exception = result.exception
                )
            }
        }
    }

    /**
     * Resolve folder ID from the row's folder column, creating missing folders.
     *
     * Returns null when no folder column is mapped, the row has no value
     * for it, or the folder could not be resolved.
     */
    private suspend fun resolveFolderId(
        row: ValidatedRow,
        columnMapping: ColumnMapping
    ): String? {
        val folderColumnName = columnMapping.folderColumnName ?: return null
        // A row with no cell for the folder column gets a null folder id.
        val path = row.originalRow.cells[folderColumnName] ?: return null

        // A failed resolution gives a null folder id instead of failing the row, so the item is
        // still created.
        val result = folderResolver.resolveOrCreate(path, autoCreate = true)

        return when (result) {
            is Result.Success -> result.data
            is Result.Error -> null
        }
    }

    /**
     * Resolve or create dropdown values for DROP_DOWN fields.
     *
     * For each field mapped to a DROP_DOWN type:
     * 1. Look up existing dropdown by normalized label
     * 2. If missing, create via CreateDropdownUseCase
     * 3. Replace the field value with the dropdown's ID and label
     */
    private suspend fun resolveDropdownItems(
        row: ValidatedRow,
        columnMapping: ColumnMapping
    ): MutableMap<String, TypedFieldValue> {
        // A copy, so row.normalizedValues is left unchanged; values of fields that are not
        // dropdowns pass through as they are.
        val resolved = row.normalizedValues.toMutableMap()

        for ((columnName, target) in columnMapping.mappings) {
            if (target !is MappingTarget.Field) continue

            val fieldId = target.fieldId
            // Mappings to field ids not in fields are skipped.
            val field = fields.firstOrNull { it.id == fieldId } ?: continue

            // Only process non-system fields
            if (field.fieldSpecs.systemKey != null) continue

            val rawValue = row.normalizedValues[fieldId] ?: continue
            // Only DropDown values with a label are resolved; any other value type is left as it
            // is.
            val rawString = (rawValue as? TypedFieldValue.DropDown)?.label ?: continue

            // Check if field type is DROP_DOWN
            val typeId = field.fieldSpecs.fieldType
            if (typeId !is FieldTypeDropDown) continue

            // Find existing dropdown by normalized label
            val existingDropdowns = dropdownRepository.getDropDowns(fieldId)
            // Dropdowns are re-read for every row, so a value created for an earlier row is found
            // here instead of being created again. Matching relies on labelNorm being stored in
            // this same lowercase form.
            val normalizedInput = rawString.lowercase()
            val existing = existingDropdowns.firstOrNull { dropdown ->
                dropdown.labelNorm == normalizedInput
            }

            // position = existingDropdowns.size appends the new value after the existing ones,
            // e.g. 3 existing values give position 3.
            val dropdown = if (existing != null) {
                existing
            } else {
                // Auto-create dropdown value
                val createResult = createDropdownUseCase(
                    fieldId = fieldId,
                    label = rawString,
                    collectionId = collectionId,
                    color = null,
                    sortIndex = existingDropdowns.size,
                    isDefault = false
                )

                when (createResult) {
                    is Result.Success -> {
                        // The use case result's data is not used; the new dropdown is found again
                        // by label. If that lookup misses, the row keeps its original unresolved
                        // DropDown value.
                        val newDropdowns = dropdownRepository.getDropDowns(fieldId)
                        newDropdowns.firstOrNull { it.labelNorm == normalizedInput }
                    }
                    is Result.Error -> {
                        createResult.exception.printStackTrace()
                        null
                    }
                }
            }

            // Replace the value with the resolved dropdown ID and label
            if (dropdown != null) {
                // Only the resolved value is replaced; when dropdown is null the value from
                // normalizedValues is kept as it was.
                resolved[fieldId] =
                    TypedFieldValue.DropDown(
                        optionIds = listOf(dropdown.id),
                        optionLabels = listOf(dropdown.label)
                    )
            }
        }

        return resolved
    }

    /**
     * totalRows is the number of results, which is the invalid rows plus the valid rows processed.
     * createdCount always equals successCount.
     */
    private fun createSuccessResult(
        results: List<RowResult>,
        startTime: Long
    ): ImportResult {
        return ImportResult(
            status = ImportStatus.COMPLETED,
            summary = ImportSummary(
                totalRows = results.size,
                successCount = results.count { it is RowResult.Success },
                invalidCount = results.count { it is RowResult.Invalid },
                errorCount = results.count { it is RowResult.Error },
                createdCount = results.count { it is RowResult.Success },
                durationMs = System.currentTimeMillis() - startTime
            ),
            invalidRows = results.filterIsInstance<RowResult.Invalid>(),
            errorRows = results.filterIsInstance<RowResult.Error>()
        )
    }

    /**
     * The summary still counts invalid and error rows, but the invalidRows and errors lists are
     * returned empty in this case.
     */
    private fun createCancelledResult(
        results: List<RowResult>,
        startTime: Long
    ): ImportResult {
        return ImportResult(
            status = ImportStatus.CANCELLED,
            summary = ImportSummary(
                totalRows = results.size,
                successCount = results.count { it is RowResult.Success },
                invalidCount = results.count { it is RowResult.Invalid },
                errorCount = results.count { it is RowResult.Error },
                createdCount = results.count { it is RowResult.Success },
                durationMs = System.currentTimeMillis() - startTime
            ),
            invalidRows = emptyList(),
            errorRows = emptyList()
        )
    }
}
