/*
 * Failure kinds for backup manifest parsing. UnsupportedVersion carries the found and supported
 * versions, and InvalidJson and UnknownError hold the causing throwable.
 */
package com.ixvebex.collections.core.data.usecases.backup

sealed class BackupParseException : Exception() {
    class ManifestNotFound : BackupParseException()
    class NoCollections : BackupParseException()
    class UnsupportedVersion(val version: Int, val currentVersion: Int) : BackupParseException()
    class InvalidJson(val exception: Throwable) : BackupParseException()
    class UnknownError(val exception: Throwable) : BackupParseException()
}
