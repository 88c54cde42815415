package com.ixvebex.collections.core.backup

import java.io.InputStream

// ── Media export abstraction ──────────────────────────────────────────────────

/**
 * Streaming strategy for reading a media file's bytes during export.
 */
interface MediaExportStrategy {
    /**
     * Opens an [InputStream] for the file at [path].
     * Caller is responsible for closing the returned stream.
     */
    suspend fun getMediaInputStream(path: String): InputStream
}
