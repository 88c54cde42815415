package com.ixvebex.collections.core.data.repositories

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * ## Consolidated DataStore Keys
 * This file contains all keys for the single `app_preferences.preferences_pb` file.
 */
// --- Single DataStore instance for the entire app ---
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")

// --- All Preference Definitions ---
internal val hasSeenFieldsExplanation = BooleanPreference("ui.fields.hasSeenExplanation", false)
/**
 * Each key string is what gets stored on disk, so renaming one drops saved values and users get
 * the default again.
 */
internal val lastKnownVersionCode = IntPreference("app.version.lastKnownCode", 0)
/**
 * Stored as plain text, so only values that the reading code recognises take effect.
 */
internal val themeModePreference = StringPreference("ui.theme.mode", "SYSTEM")
internal val isBetaUserPreference = BooleanPreference("user.beta.status", false)
internal val hasMembershipPreference = BooleanPreference("user.membership.hasAny", false)
internal val itemClickActionPreference = StringPreference("ui.items.clickAction", "VIEW_DETAILS")
internal val shouldShowOnboardingPreference = BooleanPreference("onboarding.shouldShow", false)
internal val shouldShowFirstItemSheetPreference =
    BooleanPreference("onboarding.shouldShowFirstItemSheet", false)
internal val hasSeenInactiveItemsInfoPreference =
    BooleanPreference("ui.items.inactiveInfoShown", false)
/**
 * Defaults apply whenever a key has never been written, including on a fresh install.
 */
internal val isNewInstallPreference = BooleanPreference("app.install.isNew", false)
internal val syncBannerDismissedPreference = BooleanPreference("ui.banner.syncDismissed", false)

internal val recentColorsPreference = StringPreference("ui.colorPicker.recentColors", "")

private const val MAX_RECENT_COLORS = 8
// --- Auto Backup Keys ---
internal val hasAutoBackupDataChangedPreference = BooleanPreference("autoBackup.hasDataChanged", false)
internal val lastAutoBackupDatePreference = StringPreference("autoBackup.lastBackupDate", "")
internal val lastAutoBackupTimestampPreference = IntPreference("autoBackup.lastBackupTimestamp", 0)
