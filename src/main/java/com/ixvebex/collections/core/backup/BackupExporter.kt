/*
 * Builds a zip backup of the chosen collections in the app's cache and returns a FileProvider URI
 * for it. exportBackup opens one ZipOutputStream and passes it down through exportCollections,
 * exportSingleCollection and exportItems, and each of these appends entries to that same stream.
 * Media files are written as they are met, then each collection's JSON, and manifest.json comes
 * last, after every collection. Because all helpers share the stream, each must close its entry
 * before the next putNextEntry. Any exception from a repository or a media copy propagates out of
 * exportBackup.
 */
package com.ixvebex.collections.core.backup

import android.content.Context
import androidx.core.content.FileProvider
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.utils.formatExportTimestamp
import kotlinx.serialization.json.Json
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Handles exporting collections to a backup file.
 */
class BackupExporter(
    private val context: Context,
    private val collectionsRepository: CollectionsRepository,
    private val fieldsRepository: FieldsRepository,
    private val dropdownRepository: DropdownRepository,
    private val foldersRepository: FoldersRepository,
    private val itemsRepository: ItemsRepository,
    private val itemMediaRepository: ItemMediaRepository,
    private val mediaExportStrategy: MediaExportStrategy
) {
    /**
     * Output is pretty-printed. ignoreUnknownKeys only affects decoding, so it changes nothing for
     * the encodes done here.
     */
    private val json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
    }

    /**
     * Exports the given collections to a backup file.
     * The file is written to the app's cache directory (accessible via FileProvider).
     * 
     * @param collectionIds The IDs of the collections to export.
     * @return A BackupResult containing the URI to the new file.
     */
    suspend fun exportBackup(collectionIds: List<String>): BackupResult {
        // 1. Prepare the output file (in app's cache directory)
        val file = createBackupFileInCache()

        // Closing the zip stream through use writes the zip's central directory. That must happen
        // before the URI is handed out, or the archive would be incomplete.
        FileOutputStream(file).use { fos ->
            ZipOutputStream(fos.buffered()).use { zipOut ->
                // 2. Process collections
                val manifest = exportCollections(collectionIds, zipOut)

                // 3. Write manifest
                writeManifest(zipOut, manifest)
            }
        }

        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException if no provider with that authority is configured to cover the
        // backups cache folder.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        // The count is the number of requested IDs, not the number of manifest entries read back
        // from the zip.
        return BackupResult(uri, file.absolutePath, collectionIds.size)
    }

    private suspend fun exportCollections(collectionIds: List<String>, zipOut: ZipOutputStream): BackupManifest {
        // The timestamp is taken once, before any collection is processed, so it marks the start
        // of the export rather than its end.
        val exportedAt = getCurrentIso8601Timestamp()
        // Collections are exported one after another in list order, and the manifest keeps that
        // order. A repeated ID would write the same entry names twice, and ZipOutputStream rejects
        // a duplicate entry name with a ZipException.
        val manifestEntries = collectionIds.map { id ->
            exportSingleCollection(id, zipOut)
        }
        // Both the manifest and every collection JSON carry the same
        // BackupConstants.BACKUP_VERSION.
        return BackupManifest(BackupConstants.BACKUP_VERSION, exportedAt, manifestEntries)
    }

    /**
     * The entry order within the zip is folder images, then item media, then this collection's
     * JSON. The JSON is written last because it needs the finished folder and item lists.
     */
    private suspend fun exportSingleCollection(collectionId: String, zipOut: ZipOutputStream): BackupCollectionInfo {
        // Fetch collection data
        val collection = collectionsRepository.getCollectionById(collectionId)
        // The size of this list becomes fieldCount in the manifest entry.
        val fieldsWithSpecs = fieldsRepository.getCollectionFields(collectionId)
        // The folders arrive as one flat list, and parentId keeps the tree shape in the backup.
        val folders = foldersRepository.getAllFoldersRecursively(collectionId)

        // Map fields to backup format
        val fields = fieldsWithSpecs.map { field ->
            val dropdowns = if (field.fieldSpecs.fieldType == FieldTypeDropDown) {
                // Dropdown options are fetched only for dropdown fields. Every other field type is
                // exported with an empty option list.
                dropdownRepository.getDropDowns(field.id).map {
                    BackupDropDown(it.id, it.label, it.color, it.sortIndex, it.isDefault)
                }
            } else {
                emptyList()
            }

            BackupField(
                id = field.id,
                label = field.fieldSpecs.label,
                type = field.fieldSpecs.fieldType.identifier(),
                required = field.fieldSpecs.required,
                orderIndex = field.fieldSpecs.orderIndex,
                systemKey = field.fieldSpecs.systemKey,
                createdAt = field.createdAt,
                config = field.config,
                dropDowns = dropdowns
            )
        }

        // Export folder images together with their folders
        val exportedFolders = folders.map { folder ->
            val folderMediaList = itemMediaRepository.getMediaByFolderId(folder.id)
            // Each folder image is copied into the zip immediately, before the folder record is
            // built. A failed copy therefore aborts the export midway through the stream.
            val exportedFolderMediaList = folderMediaList.map { media ->
                val extension = getFileExtension(media.path)
                // For example, media id m1 at path /data/photo.jpg in collection c1 becomes
                // media/c1/folder_images/m1.jpg.
                val zipEntryName = "media/$collectionId/folder_images/${media.id}.$extension"
                copyMediaToZip(zipOut, media.path, zipEntryName)

                // Folder media has no ordering or primary flag of its own, so every folder image
                // is stored as primary with sortIndex 0.
                BackupMedia(
                    id = media.id,
                    fieldId = null, // Folder media has no field
                    isPrimary = true,
                    sortIndex = 0L,
                    relativePath = zipEntryName
                )
            }

            BackupFolder(
                id = folder.id,
                parentId = folder.parentId,
                name = folder.name,
                color = folder.color,
                createdAt = folder.createdAt,
                updatedAt = folder.updatedAt,
                media = exportedFolderMediaList
            )
        }

        // Process items
        val backupItems = exportItems(collectionId, zipOut)

        // Build backup collection model
        val backupCollection = BackupCollection(
            version = BackupConstants.BACKUP_VERSION,
            collection = com.ixvebex.collections.core.backup.BackupCollectionData(
                id = collection.id,
                userId = collection.userId,
                name = collection.name,
                color = collection.color,
                emoji = collection.emoji,
                createdAt = collection.createdAt,
                updatedAt = collection.updatedAt
            ),
            template = BackupTemplate(fields = fields),
            folders = exportedFolders,
            items = backupItems
        )

        // Write collection JSON
        val collectionJsonPath = "collections/$collectionId.json"
        // The relativePath values inside this JSON point to media entries that are already in the
        // zip by this point.
        writeJsonToZip(zipOut, collectionJsonPath, backupCollection)

        // mediaDir covers both the item media and the folder_images subfolder of this
        // collection.
        return BackupCollectionInfo(
            id = collection.id,
            name = collection.name,
            jsonFile = collectionJsonPath,
            mediaDir = "media/$collectionId",
            itemCount = backupItems.size.toLong(),
            fieldCount = fieldsWithSpecs.size.toLong()
        )
    }

    /**
     * The query passes showInactive = true, so deleted items are returned along with the rest.
     * Every item is mapped, and its media is streamed into the zip as it goes.
     */
    private suspend fun exportItems(collectionId: String, zipOut: ZipOutputStream): List<BackupItem> {
        // Inactive items are included and keep their deletedAt value, so the backup also holds
        // them.
        val items = mutableListOf<BackupItem>()

        // Fetch all items with their field values, including inactive ones
        val allItems = itemsRepository.getItemsWithFieldValues(
            collectionId = collectionId,
            queryParams = ItemsQueryParams(showInactive = true)
        )

        // Process in chunks of 100 items
        allItems.chunked(100).forEach { chunk ->
            chunk.forEach { itemWithValues ->
                val item = itemWithValues.item
                
                // Map field values
                val fieldValues = itemWithValues.fieldValues.map { fv ->
                    BackupFieldValue(
                        fieldId = fv.fieldId,
                        optionId = fv.optionId,
                        valueText = fv.valueText,
                        valueNumber = fv.valueNumber?.toString(), // Numbers are stored as strings
                        valueDate = fv.valueDate,
                        valueBool = fv.valueBool
                    )
                }

                // Export media files
                val mediaList = itemMediaRepository.getItemMediaByItemId(item.id)
                // Item media is copied in the order the repository returns it, and sortIndex is
                // kept so the order can be restored.
                val exportedMedia = mediaList.map { media ->
                    val extension = getFileExtension(media.path)
                    // For example, media id m7 at path /x/img.png in collection c1 becomes
                    // media/c1/m7.png. It sits beside the folder_images subfolder, under the
                    // mediaDir named in the manifest.
                    val zipEntryName = "media/$collectionId/${media.id}.$extension"
                    
                    copyMediaToZip(zipOut, media.path, zipEntryName)
                    
                    BackupMedia(
                        id = media.id,
                        fieldId = media.fieldId,
                        isPrimary = media.isPrimary,
                        sortIndex = media.sortIndex,
                        relativePath = zipEntryName
                    )
                }

                // Quantities and prices use the same toString conversion as numeric field values,
                // and null stays null.
                items.add(
                    BackupItem(
                        id = item.id,
                        createdAt = item.createdAt,
                        updatedAt = item.updatedAt,
                        deletedAt = item.deletedAt,
                        name = item.name,
                        description = item.description,
                        barcode = item.barcode,
                        quantity = item.quantity?.toString(),
                        unit = item.unit,
                        minQuantity = item.minQuantity?.toString(),
                        purchasePrice = item.purchasePrice?.toString(),
                        sellPrice = item.sellPrice?.toString(),
                        folderId = item.folderId,
                        fieldValues = fieldValues,
                        media = exportedMedia
                    )
                )
            }
        }

        return items
    }

    /**
     * The input stream is opened before the entry is created, so an unreadable source fails before
     * anything is added to the zip. Once the entry is open, the finally block closes it even if
     * the copy fails. The exception is logged and rethrown, which aborts exportBackup.
     */
    private suspend fun copyMediaToZip(zipOut: ZipOutputStream, sourcePath: String, zipEntryName: String) {
        try {
            mediaExportStrategy.getMediaInputStream(sourcePath).use { input ->
                val entry = ZipEntry(zipEntryName)
                zipOut.putNextEntry(entry)
                try {
                    // Stream copy directly
                    input.copyTo(zipOut, bufferSize = 8192)
                } finally {
                    zipOut.closeEntry()
                }
            }
        } catch (e: Exception) {
            // A missing or unreadable media file fails the whole export
            e.printStackTrace()
            throw e 
        }
    }

    private fun writeJsonToZip(zipOut: ZipOutputStream, entryName: String, data: BackupCollection) {
        val entry = ZipEntry(entryName)
        zipOut.putNextEntry(entry)
        try {
            // toByteArray uses UTF-8 by default, so the entry holds UTF-8 JSON.
            val jsonString = json.encodeToString(BackupCollection.serializer(), data)
            zipOut.write(jsonString.toByteArray())
        } finally {
            zipOut.closeEntry()
        }
    }

    private fun writeManifest(zipOut: ZipOutputStream, manifest: BackupManifest) {
        // The manifest is always the final entry, written only after every collection finished
        // without an exception.
        zipOut.putNextEntry(ZipEntry("manifest.json"))
        try {
            val jsonString = json.encodeToString(BackupManifest.serializer(), manifest)
            zipOut.write(jsonString.toByteArray())
        } finally {
            zipOut.closeEntry()
        }
    }

    private fun createBackupFileInCache(): File {
        // The file name depends only on formatExportTimestamp. A second export that gets the same
        // timestamp reuses the file, and FileOutputStream truncates it.
        val fileName = "backup_${formatExportTimestamp()}.zip"
        val cacheDir = File(context.cacheDir, "backups")
        if (!cacheDir.exists()) {
            // The result of mkdirs is ignored. If the folder cannot be created, opening the
            // FileOutputStream fails instead.
            cacheDir.mkdirs()
        }
        return File(cacheDir, fileName)
    }

    private fun getFileExtension(path: String): String {
        // The extension is the text after the last dot in the whole path, or "bin" if there is no
        // dot. For example, /a/b/photo.jpeg gives jpeg.
        return path.substringAfterLast('.', "bin")
    }

    private fun getCurrentIso8601Timestamp(): String {
        // Instant.toString gives ISO-8601 in UTC with a trailing Z.
        return Instant.now().toString()
    }
}
