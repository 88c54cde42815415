package com.ixvebex.collections.core.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.di.DI
import io.github.jan.supabase.exceptions.UnknownRestException
import java.time.Instant
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads pending local media, records every outcome in one database transaction, then removes the
 * handled local files.
 */
class ImageUploadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val localImageRepository = DI.localImageRepository()
    private val mediaStorageRepository = DI.mediaStorageRepository()
    private val itemMediaRepository = DI.itemMediaRepository()
    private val itemsRepository = DI.itemsRepository()
    private val foldersRepository = DI.foldersRepository()
    private val restrictionManager = DI.provideRestrictionManager()

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val authManager = DI.authManager()
            // Only anonymous authenticated users skip uploading; every other auth state falls
            // through and uploads.
            when(val authState = authManager.authState.value) {
                is AuthState.Authenticated -> if (authState.user.isAnonymous) return@withContext Result.success()
                else -> {}
            }

            // Check if uploads are allowed by plan
            if (!restrictionManager.canUploadImages()) {
                // Returns success rather than failure so WorkManager does not retry while the plan
                // forbids uploads.
                return@withContext Result.success()
            }

            val pendingUpload = itemMediaRepository.getPendingUploadItemMedia()
            if (pendingUpload.isEmpty()) return@withContext Result.success()
            
            // Collect all changes to apply in a transaction
            val successfulUploads = mutableListOf<Pair<String, String>>() // mediaId to remotePath
            val orphanedMediaIds = mutableListOf<String>() // mediaIds whose item or folder is gone, to delete
            val imagesToDelete = mutableListOf<String>() // local paths to delete
            
            for (media in pendingUpload) {
                try {
                    // If the local file cannot be resolved, the media stays pending untouched and
                    // is tried again on a later run.
                    val localUri = localImageRepository.getLocalUri(media.path) ?: continue
                    
                    // Check if item or folder is deleted
                    val shouldDelete = if (media.isFolderMedia) {
                        foldersRepository.getFolderById(media.itemId) == null
                    } else {
                        itemsRepository.getItemById(media.itemId) == null
                    }
                    
                    // The parent item or folder is gone, so the media row and its local file are
                    // dropped without uploading.
                    if (shouldDelete) {
                        orphanedMediaIds.add(media.id)
                        imagesToDelete.add(media.path)
                        continue
                    }
                    
                    val remotePath = mediaStorageRepository.uploadMedia(
                        uri = localUri,
                        collectionId = media.collectionId,
                        itemId = media.itemId,
                        mediaId = media.id
                    )
                    
                    successfulUploads.add(media.id to remotePath)
                    imagesToDelete.add(media.path)
                    
                } catch (e: UnknownRestException) {
                    AppAnalytics.logException(
                        errorId = "ImageUploadWorker UnknownRestException",
                        e = e
                    )
                } catch (e : Exception) {
                    if (e is CancellationException) throw e
                    AppAnalytics.logException("ImageUploadWorker pending", e)
                    // The media stays pending with its local file and is tried again on a later run.
                }
            }
            
            // Use transaction to update database atomically
            if (successfulUploads.isNotEmpty() || orphanedMediaIds.isNotEmpty()) {
                // Local files are deleted only after this succeeds; if it throws, the outer catch
                // returns failure and the files stay.
                val remoteInThisRun = mutableSetOf<String>()
                itemMediaRepository.writeTransaction(buildList {
                    // Update successful uploads
                    successfulUploads.forEach { (mediaId, remotePath) ->
                        remoteInThisRun += mediaId
                        // ALWAYS update the media path (both regular items and folder preview images)
                        add(
                            itemMediaRepository.updateItemMediaPathSqlQuery(
                                mediaId = mediaId,
                                path = remotePath,
                                updatedAt = Instant.now().toString()
                            )
                        )
                        
                        // Sync the item/folder imagePath only if no other media of it is already remote
                        val media = pendingUpload.first { it.id == mediaId }
                        if (media.isFolderMedia) {
                            // Count folder media that are remote or being updated
                            val folderMediaList = itemMediaRepository.getMediaByFolderId(media.itemId)
                            // Counts media already remote plus those of this run up to this one, so
                            // 1 means this is the first remote image. With remote X and this media A
                            // the count is 2, and imagePath is left as is.
                            val remoteMediaCount = folderMediaList.count { 
                                !localImageRepository.isLocalPath(it.path) || it.id in remoteInThisRun 
                            }
                            if (remoteMediaCount == 1) {
                                add(
                                    foldersRepository.updateFolderImagePathSqlQuery(
                                        folderId = media.itemId,
                                        imagePath = remotePath
                                    )
                                )
                            }
                        } else {
                            // Count item media that are remote or being updated
                            val itemMediaList = itemMediaRepository.getItemMediaByItemId(media.itemId)
                            val remoteMediaCount = itemMediaList.count { 
                                !localImageRepository.isLocalPath(it.path) || it.id in remoteInThisRun 
                            }
                            if (remoteMediaCount == 1) {
                                add(
                                    itemsRepository.updateItemImagePathSqlQuery(
                                        itemId = media.itemId,
                                        imagePath = remotePath,
                                        updatedAt = Instant.now().toString()
                                    )
                                )
                            }
                        }
                    }
                    
                    // Delete orphaned media
                    orphanedMediaIds.forEach { mediaId ->
                        add(itemMediaRepository.deleteItemMediaSqlQuery(mediaId))
                    }
                })
            }
            
            // Delete local images after transaction completes
            imagesToDelete.forEach { localPath ->
                localImageRepository.deleteLocalImage(localPath)
            }
            
            return@withContext Result.success()
        } catch (e: Exception) {
            AppAnalytics.logException("ImageUploadWorker", e)
            // Failure, not retry: WorkManager does not rerun this work after an unexpected error.
            return@withContext Result.failure()
        }
    }
}
