package com.ixvebex.collections.core.backup

import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of [MediaExportStrategy] that reads local media from disk
 * and downloads remote media from storage.
 *
 * @property localImageRepository Repository used to recognise local paths and resolve them to files.
 * @property mediaStorageRepository Repository used to download remote media.
 */
class CloudMediaExportStrategy(
    private val localImageRepository: LocalImageRepository,
    private val mediaStorageRepository: MediaStorageRepository
) : MediaExportStrategy {

    /**
     * Runs on the IO dispatcher because both branches block on disk or network. The caller must
     * close the returned stream.
     */
    override suspend fun getMediaInputStream(path: String): InputStream = withContext(Dispatchers.IO) {
        if (localImageRepository.isLocalPath(path)) {
            val file = localImageRepository.getFileFromPath(path)
            // Checked first so that a missing local file fails with a message naming the path.
            if (!file.exists()) {
                throw FileNotFoundException("Local media not found: $path")
            }
            FileInputStream(file)
        } else {
            // Download remote media into an in-memory byte stream
            val bytes = mediaStorageRepository.downloadMedia(path)
            // The whole download is held in memory.
            ByteArrayInputStream(bytes)
        }
    }
}
