/*
 * Exports one collection's items to a spreadsheet in cache storage and returns a shareable content
 * URI. execute loads every item with its field values on the IO dispatcher, then writes a header
 * row, then one row per item and then column widths through the excel writer. It saves the
 * workbook to a file and wraps that file with FileProvider. Folder paths come from the ancestors
 * use case and are kept in folderPathCache, which belongs to the instance and is cleared at the
 * start of each execute. Any exception ends the export with a failed ExportResult.
 */
package com.ixvebex.collections.core.export

import android.content.Context
import androidx.core.content.FileProvider
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.folders.GetFolderAncestorsUseCase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportExecutor(
    private val context: Context,
    private val itemsRepository: ItemsRepository,
    private val getFolderAncestorsUseCase: GetFolderAncestorsUseCase,
    private val excelWriter: ExcelSpreadsheetWriter
) {

    /**
     * Progress is reported after every batchSize rows and after the last row, so 250 items report
     * at 100, 200 and 250.
     */
    private val batchSize = 100
    /**
     * Maps a folder id to its ancestor names joined by "/"; only non-empty paths are stored, so
     * null or empty results are looked up again for each item in that folder.
     */
    private val folderPathCache = mutableMapOf<String, String>()

    suspend fun execute(
        config: ExportConfig,
        onProgress: (ExportProgress) -> Unit
    ): ExportResult {
        val startTime = System.currentTimeMillis()

        try {
            // Clear cache
            folderPathCache.clear()

            // Fetch all items with field values
            val items = withContext(Dispatchers.IO) {
                itemsRepository.getItemsWithFieldValues(
                    config.collectionId,
                    ItemsQueryParams()
                )
            }

            // If items is empty, the row loop never runs and this 0 of 0 update is the only
            // progress sent.
            onProgress(
                ExportProgress(
                    processedItems = 0,
                    totalItems = items.size,
                    currentItem = "",
                    elapsedMs = System.currentTimeMillis() - startTime,
                    stage = ExportStage.EXPORTING
                )
            )

            // Create workbook
            val workbook = excelWriter.createWorkbook()
            // The header takes row 0, which is why data rows are written at index + 1.
            val sheet = workbook.createSheet("Items")

            // Write headers
            excelWriter.writeHeaders(sheet, config.selectedFields, workbook)

            // Write data rows
            items.forEachIndexed { index, itemWithFieldValues ->
                val folderPath = itemWithFieldValues.item.folderId?.let { folderId ->
                    resolveFolderPath(folderId)
                }

                // Items without a folderId get a null folderPath, as do items whose folder lookup
                // failed.
                excelWriter.writeItemRow(
                    sheet = sheet,
                    rowIndex = index + 1,
                    item = itemWithFieldValues,
                    fields = config.selectedFields,
                    folderPath = folderPath,
                    workbook = workbook
                )

                if ((index + 1) % batchSize == 0 || index == items.size - 1) {
                    onProgress(
                        ExportProgress(
                            processedItems = index + 1,
                            totalItems = items.size,
                            currentItem = itemWithFieldValues.item.name ?: "",
                            elapsedMs = System.currentTimeMillis() - startTime,
                            stage = ExportStage.EXPORTING
                        )
                    )
                }
            }

            // Set column widths
            excelWriter.setColumnWidths(sheet, config.selectedFields)

            // Create file
            val file = createExportFile(config.fileName)
            excelWriter.saveToFile(workbook, file)

            // getUriForFile throws if the file is not under a path configured for this authority;
            // the catch below turns that into a failed result.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            return ExportResult(
                success = true,
                filePath = file.absolutePath,
                fileUri = uri,
                itemCount = items.size,
                fieldCount = config.selectedFields.size,
                durationMs = System.currentTimeMillis() - startTime
            )

        } catch (e: Exception) {
            e.printStackTrace()
            // A failure reports zero counts even if some rows were already written.
            return ExportResult(
                success = false,
                filePath = null,
                fileUri = null,
                itemCount = 0,
                fieldCount = 0,
                durationMs = System.currentTimeMillis() - startTime,
                error = e
            )
        }
    }

    /**
     * Returns the cached path, or null on an error result, a thrown exception or an empty ancestor
     * list. Errors are printed rather than rethrown, so one bad folder never stops the export.
     */
    private suspend fun resolveFolderPath(folderId: String): String? {
        if (folderPathCache.containsKey(folderId)) {
            return folderPathCache[folderId]
        }

        return try {
            val result = getFolderAncestorsUseCase(folderId)
            when (result) {
                is Result.Success -> {
                    // For example, ancestors named Home and Books give "Home/Books".
                    val path = result.data.joinToString("/") { it.name }
                    if (path.isNotEmpty()) {
                        folderPathCache[folderId] = path
                        path
                    } else null
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun createExportFile(fileName: String): File {
        // externalCacheDir can be null when external storage is unavailable, so the internal cache
        // is used instead.
        val cacheDir = context.externalCacheDir ?: context.cacheDir
        val exportDir = File(cacheDir, "exports")
        if (!exportDir.exists()) {
            exportDir.mkdirs()
        }
        return File(exportDir, fileName)
    }
}
