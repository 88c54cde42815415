/*
 * Opens a stream over a locally stored media file, resolving the path through the local image
 * repository.
 */
package com.ixvebex.collections.core.backup

import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Anonymous mode: media files are read from local storage.
 */
internal class LocalMediaExportStrategy(
    private val localImageRepository: LocalImageRepository
) : MediaExportStrategy {

    /**
     * The existence check and the file open both run on the IO dispatcher, so callers can invoke
     * this from any coroutine context.
     */
    override suspend fun getMediaInputStream(path: String): InputStream = withContext(Dispatchers.IO) {
        val file = localImageRepository.getFileFromPath(path)
        // A missing file throws FileNotFoundException naming the path, instead of returning an
        // empty stream.
        if (!file.exists()) {
            throw FileNotFoundException("Media file not found: $path")
        }
        file.inputStream()
    }
}
