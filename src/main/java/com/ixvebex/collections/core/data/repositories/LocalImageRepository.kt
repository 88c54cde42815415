package com.ixvebex.collections.core.data.repositories

import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalImageRepository(private val context: Context) : BaseRepository() {

    /**
     * Evaluated on every access, so mkdirs runs each time and the folder is recreated if it was
     * removed; the mkdirs result is ignored.
     */
    private val localImagesDir: File
        get() = File(context.filesDir, LOCAL_IMAGES_DIR).also { it.mkdirs() }

    fun saveImageLocally(uri: Uri): String {
        val fileName = generateFileName()
        val targetFile = File(localImagesDir, fileName)
        // A null stream skips the copy and throws before the target file is opened.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(targetFile).use { output ->
                input.copyTo(output)
            }
        } ?: throw IllegalArgumentException("Unable to open input stream for URI: $uri")

        // Clean up temporary camera file if applicable
        cleanupSourceFile(uri)

        return "$LOCAL_PREFIX$fileName"
    }

    @Throws(FileNotFoundException::class)
    fun saveImageFromBytes(bytes: ByteArray, collectionId: String, itemId: String, mediaId: String, extension: String): String {
        // The name comes only from mediaId, so saving the same mediaId again overwrites the
        // earlier file.
        val fileName = "$mediaId.$extension"
        val targetFile = File(localImagesDir, fileName)
        FileOutputStream(targetFile).use { it.write(bytes) }
        return "$LOCAL_PREFIX$fileName"
    }

    fun getLocalFile(localPath: String): File? {
        // Strings without the prefix are rejected rather than treated as bare file names.
        if (!localPath.startsWith(LOCAL_PREFIX)) return null
        val fileName = localPath.removePrefix(LOCAL_PREFIX)
        val file = File(localImagesDir, fileName)
        // A missing file yields null, which getLocalUri turns into null and deleteLocalImage turns
        // into false.
        return if (file.exists()) file else null
    }

    fun getLocalUri(localPath: String): Uri? {
        val file = getLocalFile(localPath) ?: return null
        return Uri.fromFile(file)
    }

    fun deleteLocalImage(localPath: String): Boolean {
        val file = getLocalFile(localPath) ?: return false
        return file.delete()
    }

    fun isLocalPath(path: String): Boolean = path.startsWith(LOCAL_PREFIX)

    @Throws(FileNotFoundException::class)
    fun getFileFromPath(path: String): File {
        // Unprefixed paths are used as ordinary file paths, and their existence is not checked.
        return if (path.startsWith(LOCAL_PREFIX)) {
            getLocalFile(path) ?: throw FileNotFoundException("Local file not found: $path")
        } else {
            File(path)
        }
    }

    private fun cleanupSourceFile(uri: Uri) {
        cleanupTempFile(uri)
    }

    suspend fun saveCroppedImage(bitmap: androidx.compose.ui.graphics.ImageBitmap): Uri? = saveTempBitmap(bitmap, "cropped", "cropped")

    private suspend fun saveTempBitmap(bitmap: androidx.compose.ui.graphics.ImageBitmap, folder: String, prefix: String): Uri? = withContext(
        Dispatchers.IO) {
        // Any exception is printed and becomes a null result.
        runCatching {
            val directory = File(appCacheDir(), folder)
            if (!directory.exists()) directory.mkdirs()
            // The timestamp has one-second resolution, so two saves with the same prefix in the
            // same second write to the same file name.
            val timeStamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())
            val tempFile = File(directory, "${prefix}_$timeStamp.jpg")
            FileOutputStream(tempFile).use { out ->
                // compress to 100 for maximum quality
                bitmap.asAndroidBitmap().compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out)
            }
            // The authority is the package name plus .fileprovider, the same one isTemporaryFile
            // accepts for content URIs.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", tempFile)
        }.onFailure { it.printStackTrace() }.getOrNull()
    }

    fun cleanupTempFile(uri: Uri) {
        try {
            // Only delete if it's a temporary file created by the app
            if (isTemporaryFile(uri)) {
                // URIs with any other scheme are left untouched.
                when (uri.scheme) {
                    "content" -> {
                        context.contentResolver.delete(uri, null, null)
                    }

                    "file" -> {
                        val file = File(uri.path ?: "")
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Content URIs qualify by matching authority and a temp_camera_images path segment; file URIs
     * qualify by lying under that cache folder.
     */
    fun isTemporaryFile(uri: Uri): Boolean {
        return when (uri.scheme) {
            "content" -> {
                // Check if URI is from the app's FileProvider
                uri.authority == "${context.packageName}.fileprovider" && (uri.path?.contains("/temp_camera_images/") ?: false)
            }

            "file" -> {
                // Check if file is in the app's temp camera images cache directory
                val file = File(uri.path ?: "")
                val cacheDir = File(appCacheDir(), "temp_camera_images")
                try {
                    // Canonical paths resolve .. segments and symlinks before the prefix
                    // comparison.
                    file.canonicalPath.startsWith(cacheDir.canonicalPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A path that cannot be resolved counts as not temporary.
                    false
                }
            }

            else -> false
        }
    }

    /**
     * Falls back to internal cache when externalCacheDir is null; saveTempBitmap and
     * isTemporaryFile both use this, so their locations agree.
     */
    private fun appCacheDir(): File = context.externalCacheDir ?: context.cacheDir

    private fun generateFileName(): String {
        val timestamp = Instant.now().epochSecond
        // Yields names such as 123_ab12cd34.jpg: the epoch second plus the first 8 characters of a
        // random UUID.
        val uuid = UUID.randomUUID().toString().take(8)
        return "${timestamp}_$uuid.jpg"
    }
}
