/*
 * Stores item images either on the device or in the Supabase Storage "images" bucket, depending on
 * whether the current user is anonymous at upload time. Upload returns a path string that the
 * other methods take back. Delete and URL lookup first ask LocalImageRepository whether a path is
 * local, and only go to the bucket when it is not, so stored data can hold both kinds of path.
 */
package com.ixvebex.collections.core.data.repositories

import android.content.Context
import android.net.Uri

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.utils.ImageCompressionUtils

import io.github.jan.supabase.storage.storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaStorageRepository(
    private val context: Context,
    private val authManager: IAuthManager,
    private val localImageRepository: LocalImageRepository
) : BaseRepository() {
    private val storage = SupabaseClient.client.storage
    /**
     * Every bucket call below goes through this handle, so all remote objects sit in the "images"
     * bucket.
     */
    private val bucketApi = storage.from("images")
    
    // Convert URI -> ByteArray, compress, generate stable path
    // collectionId/itemId/mediaId.ext
    suspend fun uploadMedia(uri: Uri, collectionId: String, itemId: String, mediaId: String, extension: String = "jpg"): String = withContext(Dispatchers.IO) {
        val user = authManager.getCurrentUser()
        // Anonymous users never reach the bucket. The local path returned here is later recognised
        // by isLocalPath in deleteMedia and the URL methods.
        if (user.isAnonymous) {
            return@withContext localImageRepository.saveImageLocally(uri)
        }
        
        // The same ids and extension always build the same object key.
        val path = buildMediaPath(collectionId, itemId, mediaId, extension)
        
        // Compression runs only on the remote branch, after the anonymous check.
        val bytes = ImageCompressionUtils.prepareImageForUpload(context, uri)
        
        bucketApi.upload(path, bytes)
        
        return@withContext path // Return the stable path (e.g. col1/item2/media4.jpg)
    }
    
    // Download bytes
    suspend fun downloadMedia(objectPath: String): ByteArray = withContext(Dispatchers.IO) {
        // This uses the authenticated download rather than the public URL, so the read goes out
        // with the caller's session.
        bucketApi.downloadAuthenticated(objectPath)
    }
    
    suspend fun deleteMedia(objectPath: String) = withContext(Dispatchers.IO) {
        // Local paths are skipped here, so deleting an anonymous user's image never sends a
        // request to the bucket.
        if (!localImageRepository.isLocalPath(objectPath)) {
            bucketApi.delete(objectPath)
        }
    }
    
    fun getPublicUrl(objectPath: String): String {
        if (localImageRepository.isLocalPath(objectPath)) {
            // An unresolved local path yields an empty string instead of null.
            return localImageRepository.getLocalUri(objectPath)?.toString() ?: ""
        }
        return bucketApi.publicUrl(objectPath)
    }

    private fun buildMediaPath(collectionId: String, itemId: String, mediaId: String, extension: String): String {
        return "$collectionId/$itemId/$mediaId.$extension"
    }

    /**
     * Returns the URL to load the image.
     * - Local path → resolves via LocalImageRepository (URI string, or empty if unresolved)
     * - Otherwise → builds a public Supabase Storage URL synchronously (no network call)
     */
    fun getImageUrlSync(imagePath: String): String {
        return if (localImageRepository.isLocalPath(imagePath)) {
            localImageRepository.getLocalUri(imagePath)?.toString() ?: ""
        } else {
            // The URL is built from the bucket and the path alone, without checking that the
            // object exists.
            bucketApi.publicUrl(imagePath)
        }
    }


}
