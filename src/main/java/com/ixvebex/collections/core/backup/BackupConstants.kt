/*
 * Fixed file names, folder names, extensions and the format version number that backup archive
 * code shares.
 */
package com.ixvebex.collections.core.backup

object BackupConstants {
    const val BACKUP_VERSION = 1
    const val MANIFEST_FILE = "manifest.json"
    const val COLLECTIONS_DIR = "collections"
    const val MEDIA_DIR = "media"
    const val JSON_EXTENSION = ".json"
    const val BACKUP_FILE_PREFIX = "backup_"
    const val BACKUP_FILE_EXTENSION = ".zip"
}
