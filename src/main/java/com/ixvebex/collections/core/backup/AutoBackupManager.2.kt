package com.ixvebex.collections.core.backup

// ─────────────────────────────────────────────────────────────────────────────
// Auto-backup constants
// ─────────────────────────────────────────────────────────────────────────────

private const val MAX_AUTO_BACKUPS   = 3
private const val AUTO_BACKUP_DIR    = "autobackup"
private const val AUTO_BACKUP_PREFIX = "auto_"
/**
 * Like the temp name, this also starts with AUTO_BACKUP_PREFIX, so any prefix match includes both
 * files.
 */
private const val AUTO_BACKUP_LATEST = "auto_latest.zip"
private const val AUTO_BACKUP_TEMP   = "auto_temp.zip"
