package com.ixvebex.collections.core.backup

import android.content.Context
import android.net.Uri
import com.brilefen.BrileFenDatabase
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.repositories.BaseRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.database.queries.dropdown.CreateDropdownSqlQuery
import com.ixvebex.collections.core.database.queries.fields.CreateFieldSqlQuery
import com.ixvebex.collections.core.database.queries.fieldvalues.CreateFieldValueSqlQuery
import com.ixvebex.collections.core.utils.uuid
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.serialization.json.Json

/**
 * Service for importing Collections backup ZIP files with UUID remapping.
 *
 * This importer:
 * - Reads one collection JSON file from the ZIP per requested collection ID
 * - Remaps all UUIDs to prevent ID collisions
 * - Reconstructs all entities (collection, fields, dropdowns, folders, items, media)
 * - Creates records in the database transactionally
 *
 * Example usage:
 * ```
 * val importer = BackupImporter(context, collectionsRepo, fieldsRepo, ..., brileFenDb)
 * importer.importBackup(zipUri, listOf(collectionId))
 * ```
 */
class BackupImporter(
    private val context: Context,
    private val collectionsRepository: CollectionsRepository,
    private val fieldsRepository: FieldsRepository,
    private val dropdownRepository: DropdownRepository,
    private val foldersRepository: FoldersRepository,
    private val itemsRepository: ItemsRepository,
    private val itemMediaRepository: ItemMediaRepository,
    private val localImageRepository: LocalImageRepository,
    private val authManager: IAuthManager,
    brileFenDb: BrileFenDatabase = BrileFenClient.database
) : BaseRepository(brileFenDb) {

    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Imports a collection from a backup ZIP file.
     *
     * Steps:
     * 1. Read collections/<id>.json from ZIP
     * 2. Create new UUIDs for all entities
     * 3. Create records in database in order
     *
     * @param sourceUri URI of the collection backup ZIP file
     * @param collectionIds List of collection UUIDs to import (typically one)
     * @throws IOException if file reading fails
     * @throws IllegalArgumentException if backup file is invalid
     */
    suspend fun importBackup(sourceUri: Uri, collectionIds: List<String>) {
        context.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
            ZipInputStream(BufferedInputStream(inputStream)).use { zipIn ->
                importCollectionsFromZip(zipIn, collectionIds)
            }
        } ?: throw IOException("Failed to open backup file")
    }

    /**
     * Imports collections from ZIP input stream.
     *
     * @param zipIn Input stream of the ZIP file containing collection backup
     * @param collectionIds List of collection UUIDs to import
     */
    private suspend fun importCollectionsFromZip(zipIn: ZipInputStream, collectionIds: List<String>) {
        val zipByteArray = zipIn.readEntireZip()
        val userId = authManager.getCurrentUser().id
        collectionIds.forEach { collectionId ->
            importSingleCollection(collectionId, zipByteArray, userId)
        }
    }

    /**
     * Imports a single collection from backup JSON and media files.
     *
     * @param collectionId UUID of the collection to import
     * @param zipData ZIP entry paths mapped to their byte contents
     * @throws IllegalArgumentException if collection JSON not found in ZIP
     */
    private suspend fun importSingleCollection(collectionId: String, zipData: Map<String, ByteArray>, userId: String) {
        val jsonFilePath = "collections/$collectionId.json"
        val jsonBytes = zipData[jsonFilePath] ?: throw IllegalArgumentException("Collection JSON not found: $jsonFilePath")

        val jsonString = String(jsonBytes, Charsets.UTF_8)
        val backupCollection = json.decodeFromString<BackupCollection>(jsonString)

        val idMapping = IdMapping()

        // ===== STEP 0: Create Collection =====
        val remappedCollection = remapCollection(backupCollection.collection, userId, idMapping)
        val createCollectionQuery = collectionsRepository.createCollectionSqlQuery(
            collectionId = remappedCollection.id,
            name = remappedCollection.name,
            color = remappedCollection.color,
            emoji = remappedCollection.emoji
        )
        val sqlQueries = mutableListOf<SqlQuery>(createCollectionQuery)

        // ===== STEP 1: Create Fields =====
        val fieldQueries = remapFieldsAndCreateQueries(
            backupFields = backupCollection.template.fields,
            newCollectionId = remappedCollection.id,
            idMapping = idMapping
        )
        sqlQueries.addAll(fieldQueries)

        // ===== STEP 2: Create Dropdown Options =====
        val dropdownQueries = remapDropdownOptionsAndCreateQueries(
            backupFields = backupCollection.template.fields,
            newCollectionId = remappedCollection.id,
            idMapping = idMapping
        )
        sqlQueries.addAll(dropdownQueries)

        // ===== STEP 3: Create Folders =====
        val remappedFolders: List<Folder> = remapFolders(
            backupFolders = backupCollection.folders,
            newCollectionId = remappedCollection.id,
            idMapping = idMapping
        )
        // Restore folder media and get primary images map
        val folderMediaResult = restoreFolderMedia(backupCollection.folders, remappedCollection.id, zipData, idMapping)

        remappedFolders.forEach { folder ->
            val primaryImagePath = folderMediaResult.folderImagePaths[folder.id]
            sqlQueries.add(
                foldersRepository.createFolderSqlQuery(
                        folderId = folder.id,
                        collectionId = folder.collectionId,
                        parentId = folder.parentId,
                        name = folder.name,
                        color = folder.color,
                        imagePath = primaryImagePath
                    )
            )
        }
        // Add folder media records
        sqlQueries.addAll(folderMediaResult.mediaQueries)

        // ===== STEP 4: Create Items (without images yet) =====
        val (items, fieldValues) = remapItems(
            backupItems = backupCollection.items,
            newCollectionId = remappedCollection.id,
            idMapping = idMapping,
        )

        // ===== STEP 5: Restore Media Files and Get Primary Images Map =====
        val mediaResult = restoreMedia(
            backupItems = backupCollection.items,
            newCollectionId = remappedCollection.id,
            zipData = zipData,
            idMapping = idMapping
        )

        // ===== STEP 6: Create Items with Primary Images =====
        items.forEach { item ->
            val primaryImagePath = mediaResult.primaryImagePaths[item.id]
            sqlQueries.add(itemsRepository.createItemSqlQuery(
                itemId = item.id,
                collectionId = item.collectionId,
                name = item.name,
                description = item.description,
                barcode = item.barcode,
                quantity = item.quantity,
                unit = item.unit,
                minQuantity = item.minQuantity,
                purchasePrice = item.purchasePrice,
                sellPrice = item.sellPrice,
                imagePath = primaryImagePath,
                folderId = item.folderId,
                createdAt = item.createdAt,
                updatedAt = item.updatedAt,
                deletedAt = item.deletedAt
            ))
        }

        // ===== STEP 7: Create Field Values =====
        fieldValues.forEach { fieldValue ->
            sqlQueries.add(
                CreateFieldValueSqlQuery(
                    id = fieldValue.id,
                    createdAt = fieldValue.createdAt,
                    collectionItemId = fieldValue.itemId,
                    fieldId = fieldValue.fieldId,
                    valueText = fieldValue.valueText,
                    valueNumber = fieldValue.valueNumber,
                    valueDate = fieldValue.valueDate,
                    valueBool = fieldValue.valueBool,
                    collectionId = remappedCollection.id,
                    optionId = fieldValue.optionId
                )
            )
        }

        // ===== STEP 8: Create Item Media Records =====
        sqlQueries.addAll(mediaResult.mediaQueries)

        try {
            writeTransaction(sqlQueries)
        } catch (e: Exception) {
            mediaResult.savedFilePaths.forEach {
                localImageRepository.deleteLocalImage(it)
            }
            folderMediaResult.savedFilePaths.forEach {
                localImageRepository.deleteLocalImage(it)
            }
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Remaps a backup collection data structure to a new domain Collection model with a new ID.
     */
    private suspend fun remapCollection(
        backupCollection: BackupCollectionData,
        userId: String,
        idMapping: IdMapping
    ): Collection {
        val newCollectionId = uuid()
        idMapping.collections[backupCollection.id] = newCollectionId

        return Collection(
            id = newCollectionId,
            userId = userId,
            name = backupCollection.name,
            createdAt = getCurrentIso8601Timestamp(),
            updatedAt = getCurrentIso8601Timestamp(),
            color = backupCollection.color,
            emoji = backupCollection.emoji,
            0L,
            0L
        )
    }

    /**
     * Remaps fields to a new collection and creates SQL queries for field insertions.
     */
    private fun remapFieldsAndCreateQueries(
        backupFields: List<BackupField>,
        newCollectionId: String,
        idMapping: IdMapping
    ): List<CreateFieldSqlQuery> {
        return backupFields.map { backupField ->
            val config = json.decodeFromString<FieldAttributes>(backupField.config)
            val createFieldQuery = fieldsRepository.createFieldSqlQuery(
                collectionId = newCollectionId,
                label = backupField.label,
                fieldType = FieldType.fromString(backupField.type),
                fieldAttributes = config,
                required = backupField.required,
                systemKey = backupField.systemKey,
                orderIndex = backupField.orderIndex,
                createdAt = getCurrentIso8601Timestamp()
            )
            idMapping.fields[backupField.id] = createFieldQuery.id

            createFieldQuery
        }
    }

    /**
     * Remaps dropdown options to new fields and creates SQL queries for dropdown insertions.
     */
    private fun remapDropdownOptionsAndCreateQueries(
        backupFields: List<BackupField>,
        newCollectionId: String,
        idMapping: IdMapping
    ): List<CreateDropdownSqlQuery> {
        return backupFields.flatMap { backupField ->
            val fieldId = idMapping.fields[backupField.id] ?: return@flatMap emptyList()

            backupField.dropDowns.map { backupOption ->
                val createdDropdown = dropdownRepository.createDropdownSqlQuery(
                    fieldId = fieldId,
                    label = backupOption.label,
                    collectionId = newCollectionId,
                    color = backupOption.color,
                    sortIndex = backupOption.sortIndex,
                    createdAt = getCurrentIso8601Timestamp(),
                    isDefault = backupOption.isDefault
                )
                idMapping.dropdownOptions[backupOption.id] = createdDropdown.id
                createdDropdown
            }
        }
    }

    /**
     * Remaps folders to a new collection with updated parent references in dependency order.
     *
     * Ensures parent folders are assigned new IDs before their children are processed,
     * so that each child's parent reference can be resolved through the idMapping.
     *
     * @param backupFolders List of folders from backup with original IDs and parent references
     * @param newCollectionId The UUID of the collection to assign these folders to
     * @param idMapping Translation table to store the old ID → new ID mappings
     * @return List of remapped Folder domain models in parent-first order
     */
    private fun remapFolders(
        backupFolders: List<BackupFolder>,
        newCollectionId: String,
        idMapping: IdMapping
    ): List<Folder> {
        val sortedFolders = sortFoldersByHierarchy(backupFolders)

        // Now create folders in sorted order
        return sortedFolders.map { backupFolder ->
            val newFolderId = uuid()
            idMapping.folders[backupFolder.id] = newFolderId

            Folder(
                id = newFolderId,
                collectionId = newCollectionId,
                parentId = backupFolder.parentId?.let { idMapping.folders[it] },
                name = backupFolder.name,
                nameNorm = backupFolder.name.lowercase(),
                color = backupFolder.color,
                itemCount = 0,
                createdAt = getCurrentIso8601Timestamp(),
                updatedAt = getCurrentIso8601Timestamp()
            )
        }
    }

    /**
     * Sorts folders by hierarchy so that parents appear before children.
     *
     * Uses a recursive approach to process folders in dependency order, ensuring that any
     * folder's parent is processed before the folder itself. This makes it safe to look up
     * parent IDs from the idMapping while processing each folder.
     *
     * @param folders List of folders in arbitrary order
     * @return List of folders sorted so parents come before children
     */
    private fun sortFoldersByHierarchy(folders: List<BackupFolder>): List<BackupFolder> {
        val folderMap = folders.associateBy { it.id }
        val sorted = mutableListOf<BackupFolder>()
        val processed = mutableSetOf<String>()

        fun processFolderAndParents(folder: BackupFolder) {
            if (folder.id in processed) return

            // Process parent first if it exists in our backup
            folder.parentId?.let { parentId ->
                folderMap[parentId]?.let { parent ->
                    processFolderAndParents(parent)
                }
            }

            sorted.add(folder)
            processed.add(folder.id)
        }

        // Process all folders and their ancestors recursively
        folders.forEach { folder ->
            processFolderAndParents(folder)
        }

        return sorted
    }

    /**
     * Remaps items to a new collection and prepares field values.
     * Returns mapped item domain models and their field values.
     */
    private fun remapItems(
        backupItems: List<BackupItem>,
        newCollectionId: String,
        idMapping: IdMapping,
    ): Pair<List<Item>, List<FieldValueInsert>> {
        val remappedItems = mutableListOf<Item>()
        val fieldValues = mutableListOf<FieldValueInsert>()

        backupItems.forEach { backupItem ->
            val newItemId = uuid()
            idMapping.items[backupItem.id] = newItemId

            remappedItems += Item(
                id = newItemId,
                collectionId = newCollectionId,
                name = backupItem.name,
                description = backupItem.description,
                barcode = backupItem.barcode,
                quantity = backupItem.quantity?.toDoubleOrNull(),
                unit = backupItem.unit,
                minQuantity = backupItem.minQuantity?.toDoubleOrNull(),
                purchasePrice = backupItem.purchasePrice?.toDoubleOrNull(),
                sellPrice = backupItem.sellPrice?.toDoubleOrNull(),
                imagePath = null, // Taken from restored media when the item query is built
                createdAt = getCurrentIso8601Timestamp(),
                updatedAt = getCurrentIso8601Timestamp(),
                deletedAt = backupItem.deletedAt,
                folderId = backupItem.folderId?.let { idMapping.folders[it] }
            )

            // Remap field values
            backupItem.fieldValues.forEach { backupFieldValue ->
                val newFieldId = idMapping.fields[backupFieldValue.fieldId] ?: return@forEach
                val newDropdownId = backupFieldValue.optionId?.let { idMapping.dropdownOptions[it] }

                val fieldValue = FieldValueInsert(
                    id = uuid(),
                    itemId = newItemId,
                    fieldId = newFieldId,
                    valueText = backupFieldValue.valueText,
                    valueNumber = backupFieldValue.valueNumber?.toDoubleOrNull(),
                    valueDate = backupFieldValue.valueDate,
                    valueBool = backupFieldValue.valueBool,
                    optionId = newDropdownId,
                    createdAt = getCurrentIso8601Timestamp()
                )
                fieldValues += fieldValue
            }

            // Store media mapping for later restoration
            backupItem.media.forEach { backupMedia ->
                val mediaId = uuid()
                idMapping.media[backupMedia.id] = mediaId
            }
        }

        return remappedItems to fieldValues
    }

    /**
     * Restores media files from ZIP and creates corresponding database records.
     * Also determines the primary image for each item (the flagged one, else the first).
     * Returns both the SQL queries and a map of item IDs to their primary image paths.
     */
    private fun restoreMedia(
        backupItems: List<BackupItem>,
        newCollectionId: String,
        zipData: Map<String, ByteArray>,
        idMapping: IdMapping
    ): MediaRestoreResult {
        val sqlQueries = mutableListOf<SqlQuery>()
        val primaryImagePaths = mutableMapOf<String, String>() // itemId -> primaryImagePath
        val savedFilePaths = mutableListOf<String>() // Track saved local files for rollback

        backupItems.forEach { backupItem ->
            val newItemId = idMapping.items[backupItem.id] ?: return@forEach
            var primaryImagePath: String? = null

            if (backupItem.media.isNotEmpty()) {
                var firstImagePath: String? = null

                backupItem.media.sortedBy { it.sortIndex }.forEachIndexed { index, backupMedia ->
                    val newMediaId = idMapping.media[backupMedia.id] ?: return@forEachIndexed
                    val newFieldId = backupMedia.fieldId?.let { idMapping.fields[it] }

                    // Read media file from ZIP
                    val mediaBytes = zipData[backupMedia.relativePath] ?: throw FileNotFoundException("Media file not found: ${backupMedia.relativePath}")

                    val savedPath = localImageRepository.saveImageFromBytes(
                        bytes = mediaBytes,
                        collectionId = newCollectionId,
                        itemId = newItemId,
                        mediaId = newMediaId,
                        extension = backupMedia.relativePath.substringAfterLast('.', "jpg")
                    )

                    savedFilePaths += savedPath

                    // Track the first image (lowest sort_index) as the fallback primary image
                    if (index == 0) {
                        firstImagePath = savedPath
                    }

                    // Track if this is the primary image
                    if (backupMedia.isPrimary) {
                        primaryImagePaths[newItemId] = savedPath
                    }

                    sqlQueries.add(
                        itemMediaRepository.createItemMediaSqlQuery(
                            id = newMediaId,
                            collectionId = newCollectionId,
                            itemId = newItemId,
                            ownerType = null,
                            fieldId = newFieldId,
                            path = savedPath,
                            isPrimary = backupMedia.isPrimary,
                            sortIndex = backupMedia.sortIndex,
                            createdBy = authManager.getCurrentUser().id,
                            createdAt = getCurrentIso8601Timestamp()
                        )
                    )
                }

                // Fall back to the first image from the sorted list
                if (primaryImagePath == null) {
                    primaryImagePath = firstImagePath
                }
            }

            if (!primaryImagePaths.containsKey(newItemId) && primaryImagePath != null) {
                primaryImagePaths[newItemId] = primaryImagePath
            }
        }

        return MediaRestoreResult(
            mediaQueries = sqlQueries,
            primaryImagePaths = primaryImagePaths,
            savedFilePaths = savedFilePaths
        )
    }

    /**
     * Restores folder media (cover images) from ZIP and creates corresponding database records.
     * Only the first media entry of each folder is restored.
     * Returns SQL queries and a map of folder IDs to their primary image paths.
     */
    private fun restoreFolderMedia(
        backupFolders: List<BackupFolder>,
        newCollectionId: String,
        zipData: Map<String, ByteArray>,
        idMapping: IdMapping
    ): FolderMediaRestoreResult {
        val sqlQueries = mutableListOf<SqlQuery>()
        val folderImagePaths = mutableMapOf<String, String>() // folderId -> primaryImagePath
        val savedFilePaths = mutableListOf<String>() // Track saved local files for rollback

        backupFolders.forEach { backupFolder ->
            val newFolderId = idMapping.folders[backupFolder.id] ?: return@forEach

            if (backupFolder.media.isEmpty()) {
                return@forEach // No media for this folder
            }

            val backupMedia = backupFolder.media.firstOrNull() ?: return@forEach
            val newMediaId = uuid()

            // Read media file from ZIP
            val mediaBytes = zipData[backupMedia.relativePath]
                ?: return@forEach

            try {
                val savedPath = localImageRepository.saveImageFromBytes(
                    bytes = mediaBytes,
                    collectionId = newCollectionId,
                    itemId = newFolderId,
                    mediaId = newMediaId,
                    extension = backupMedia.relativePath.substringAfterLast('.', "jpg")
                )

                savedFilePaths += savedPath

                folderImagePaths[newFolderId] = savedPath

                // Create ItemMedia record with folder association
                sqlQueries.add(
                    itemMediaRepository.createItemMediaSqlQuery(
                        id = newMediaId,
                        collectionId = newCollectionId,
                        itemId = newFolderId, // Store folderId in itemId field for folder media
                        ownerType = "folder", // Mark as folder media (special identifier)
                        fieldId = null,
                        path = savedPath,
                        isPrimary = true, // Folder media is always primary
                        sortIndex = 0, // Folder media always at index 0
                        createdBy = authManager.getCurrentUser().id,
                        createdAt = getCurrentIso8601Timestamp()
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Continue with the other folders if this one fails
            }
        }

        return FolderMediaRestoreResult(
            mediaQueries = sqlQueries,
            folderImagePaths = folderImagePaths,
            savedFilePaths = savedFilePaths
        )
    }

    /**
     * Extracts the entire ZIP file into a map for easier access.
     *
     * Each file is read into memory as a byte array, keyed by its relative path within the ZIP.
     *
     * @return Map of ZIP file paths to their byte contents
     */
    private fun ZipInputStream.readEntireZip(): MutableMap<String, ByteArray> {
        val zipEntries = mutableMapOf<String, ByteArray>()
        var zipEntry: ZipEntry? = this.nextEntry

        while (zipEntry != null) {
            // Skip directories
            if (!zipEntry.isDirectory) {
                val entryBytes = this.readBytes()
                zipEntries[zipEntry.name] = entryBytes
            }
            zipEntry = nextEntry
        }

        return zipEntries
    }

    /**
     * Helper to generate ISO-8601 timestamp for current instant.
     */
    private fun getCurrentIso8601Timestamp(): String {
        return Instant.now().toString()
    }
}
