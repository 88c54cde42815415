/*
 * Reads a backup archive from a stream, finds the manifest.json entry among its zip entries,
 * decodes it as a BackupManifest and checks it before returning it. Parse and validation failures
 * surface as BackupParseException subtypes, while stream read errors pass through as IOException.
 * The input stream is closed on every path.
 */
package com.ixvebex.collections.core.data.usecases.backup

import com.ixvebex.collections.core.backup.BackupConstants
import com.ixvebex.collections.core.backup.BackupManifest
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

class BackupManifestParser {
    /**
     * Unknown JSON fields are skipped rather than failing decoding, so manifests with extra fields
     * still parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Throws(
        BackupParseException.InvalidJson::class,
        BackupParseException.ManifestNotFound::class,
        BackupParseException.NoCollections::class,
        BackupParseException.UnsupportedVersion::class,
        IOException::class
    )
    fun parseAndValidateManifest(inputStream: InputStream): BackupManifest {
        return inputStream.use { sourceStream ->
            sourceStream.buffered().use { fileStream ->
                ZipInputStream(fileStream).use { zipStream ->
                    var entry = zipStream.nextEntry
                    // Entries are scanned in archive order. The first entry named exactly
                    // manifest.json wins, and reaching the end without one throws
                    // ManifestNotFound.
                    while (true) {
                        if (entry == null) {
                            throw BackupParseException.ManifestNotFound()
                        }
                        if (entry.name == "manifest.json") {
                            // Reads only the current entry's bytes, because ZipInputStream signals
                            // end of stream at the entry boundary.
                            val manifestContent = zipStream.bufferedReader().readText()
                            val manifest = try {
                                json.decodeFromString<BackupManifest>(manifestContent)
                            } catch (e: SerializationException) {
                                throw BackupParseException.InvalidJson(e)
                            }
                            validateManifest(manifest)
                            return@use manifest
                        }
                        zipStream.closeEntry()
                        entry = zipStream.nextEntry
                    }
                    @Suppress("UNREACHABLE_CODE")
                    throw BackupParseException.ManifestNotFound()
                }
            }
        }
    }

    @Throws(
        BackupParseException.NoCollections::class,
        BackupParseException.UnsupportedVersion::class
    )
    private fun validateManifest(manifest: BackupManifest) {
        // A newer format is rejected: for example, version 3 against a BACKUP_VERSION of 2 throws.
        // Equal or older versions pass.
        if (manifest.version > BackupConstants.BACKUP_VERSION) {
            throw BackupParseException.UnsupportedVersion(
                manifest.version,
                BackupConstants.BACKUP_VERSION
            )
        }
        if (manifest.collections.isEmpty()) {
            throw BackupParseException.NoCollections()
        }
    }
}
