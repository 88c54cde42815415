package com.ixvebex.collections.core.data.repositories

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.common.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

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

/**
 * A manager for handling all application preferences stored in a DataStore.
 *
 * This class acts as a centralized point for reading from and writing to DataStore, using the
 * typed preference definitions as the source of truth. It abstracts away the details of
 * DataStore's `edit` and `data.map` functions.
 *
 * @property context The application context, required to access DataStore.
 */
class PreferencesManager(private val context: Context) {

    // region Private Generic Helpers

    private suspend fun setBoolean(preference: BooleanPreference, value: Boolean) {
        val key = booleanPreferencesKey(preference.key)
        context.dataStore.edit { preferences ->
            preferences[key] = value
        }
    }

    private fun getBoolean(preference: BooleanPreference): Boolean {
        val key = booleanPreferencesKey(preference.key)
        // Blocks the calling thread until DataStore has loaded and emitted its current snapshot.
        // first() reads just that one snapshot and does not keep observing.
        return runBlocking {
            // A key that was never written returns preference.default, and nothing is stored.
            // Changing the default therefore changes the result for everyone who never set the
            // value.
            context.dataStore.data.first()[key] ?: preference.default
        }
    }

    private suspend fun setInt(preference: IntPreference, value: Int) {
        val key = intPreferencesKey(preference.key)
        context.dataStore.edit { preferences ->
            preferences[key] = value
        }
    }

    private fun getInt(preference: IntPreference): Int {
        val key = intPreferencesKey(preference.key)
        return runBlocking {
            context.dataStore.data.first()[key] ?: preference.default
        }
    }

    private suspend fun setString(preference: StringPreference, value: String) {
        val key = stringPreferencesKey(preference.key)
        context.dataStore.edit { preferences ->
            preferences[key] = value
        }
    }

    /**
     * A missing key yields preference.default, and getLastAutoBackupDate treats an empty result as
     * unset.
     */
    private fun getString(preference: StringPreference): String {
        val key = stringPreferencesKey(preference.key)
        return runBlocking {
            context.dataStore.data.first()[key] ?: preference.default
        }
    }
    // endregion

    // region Boolean Preferences

    fun hasSeenFieldsExplanation(): Boolean = getBoolean(hasSeenFieldsExplanation)

    suspend fun setHasSeenFieldsExplanation(value: Boolean) = setBoolean(hasSeenFieldsExplanation, value)


    fun isNewInstall(): Boolean = getBoolean(isNewInstallPreference)

    suspend fun setIsNewInstall(value: Boolean) = setBoolean(isNewInstallPreference, value)


    fun isBetaUser(): Boolean = getBoolean(isBetaUserPreference)

    suspend fun setIsBetaUser(value: Boolean) = setBoolean(isBetaUserPreference, value)


    fun hasMembership(): Boolean = getBoolean(hasMembershipPreference)

    suspend fun setHasMembership(value: Boolean) = setBoolean(hasMembershipPreference, value)


    fun shouldShowOnboarding(): Boolean = getBoolean(shouldShowOnboardingPreference)

    suspend fun setShouldShowOnboarding(value: Boolean) = setBoolean(shouldShowOnboardingPreference, value)


    fun shouldShowFirstItemSheet(): Boolean = getBoolean(shouldShowFirstItemSheetPreference)

    suspend fun setShouldShowFirstItemSheet(value: Boolean) = setBoolean(shouldShowFirstItemSheetPreference, value)


    fun isSyncBannerDismissed(): Boolean = getBoolean(syncBannerDismissedPreference)

    suspend fun setSyncBannerDismissed(value: Boolean) = setBoolean(syncBannerDismissedPreference, value)


    fun hasSeenInactiveItemsInfo(): Boolean = getBoolean(hasSeenInactiveItemsInfoPreference)

    suspend fun setHasSeenInactiveItemsInfo(value: Boolean) = setBoolean(hasSeenInactiveItemsInfoPreference, value)


    fun getHasAutoBackupDataChanged(): Boolean = getBoolean(hasAutoBackupDataChangedPreference)

    suspend fun setHasAutoBackupDataChanged(value: Boolean) = setBoolean(hasAutoBackupDataChangedPreference, value)

    // endregion

    // region Integer Preferences

    /**
     * Gets the last known app version code that was stored.
     */
    fun getLastKnownVersionCode(): Int = getInt(lastKnownVersionCode)

    /**
     * Sets the last known app version code.
     */
    suspend fun setLastKnownVersionCode(versionCode: Int) = setInt(lastKnownVersionCode, versionCode)


    /**
     * Gets the timestamp of the last auto-backup.
     */
    fun getLastAutoBackupTimestamp(): Int? {
        // 0 doubles as "never backed up", so a stored timestamp of 0 reads back as null.
        val value = getInt(lastAutoBackupTimestampPreference)
        // A value of 0 means no backup timestamp is recorded.
        return if (value == 0) null else value
    }

    /**
     * Returns a Flow of the last auto-backup timestamp for reactive updates.
     * Handles the mapping from the Flow<Int> to Flow<Int?> where 0 means null.
     */
    fun getLastAutoBackupTimestampFlow(): Flow<Int?> {
        val key = intPreferencesKey(lastAutoBackupTimestampPreference.key)
        return context.dataStore.data
            .map { preferences ->
                val rawValue = preferences[key] ?: lastAutoBackupTimestampPreference.default
                // Uses the same rule as getLastAutoBackupTimestamp, where 0 means null, so the
                // one-shot read and the flow agree.
                if (rawValue == 0) null else rawValue
            }
    }

    /**
     * Sets the timestamp of the last auto-backup.
     */
    suspend fun setLastAutoBackupTimestamp(timestamp: Int) =
        setInt(lastAutoBackupTimestampPreference, timestamp)

    // endregion

    // region String Preferences
    /**
     * Gets the theme mode as a reactive Flow.
     */
    fun getThemeMode(): Flow<ThemeMode> {
        val key = stringPreferencesKey(themeModePreference.key)
        return context.dataStore.data
            .map { preferences ->
                val name = preferences[key] ?: themeModePreference.default
                // The enum is persisted by its name, so renaming a ThemeMode constant makes
                // previously saved values fail this lookup.
                try {
                    // Safely convert the stored string back to the enum.
                    ThemeMode.valueOf(name)
                } catch (e: IllegalArgumentException) {
                    // Fall back to the system theme if the stored value is invalid.
                    e.printStackTrace()
                    // A name that fails to parse falls back to SYSTEM, not to
                    // themeModePreference.default.
                    ThemeMode.SYSTEM
                }
            }
    }

    /**
     * Sets the theme mode using the enum.
     */
    suspend fun setThemeMode(themeMode: ThemeMode) =
        setString(themeModePreference, themeMode.name)

    /**
     * Gets the item click action preference as a Flow of the ItemClickAction enum.
     */
    fun getItemClickAction(): Flow<ItemClickAction> {
        val key = stringPreferencesKey(itemClickActionPreference.key)
        return context.dataStore.data.map { preferences ->
            val value = preferences[key] ?: itemClickActionPreference.default
            try {
                // Persisted by enum name, as with the theme, so renaming a constant sends saved
                // values to the fallback.
                ItemClickAction.valueOf(value)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                // If the stored string is invalid, fall back to viewing details.
                ItemClickAction.VIEW_DETAILS
            }
        }
    }

    /**
     * Sets the item click action preference using the ItemClickAction enum.
     */
    suspend fun setItemClickAction(action: ItemClickAction) =
        setString(itemClickActionPreference, action.name)
    // endregion

    // region Recent Colors Preferences

    fun getRecentColors(): List<String> =
        getString(recentColorsPreference)
            .takeIf { it.isNotEmpty() }
            ?.split(",")
            ?.filter { it.isNotEmpty() }
            ?: emptyList()

    /**
     * Keeps at most 8 colors, most recent first, stored as one comma-joined string, so a color
     * must not contain a comma. The new color is uppercased and any case-insensitive match is
     * removed before it goes to the front. For example, adding "#ff0000" to [#00FF00, #FF0000]
     * gives [#FF0000, #00FF00]. Adding a new color to a full list of 8 drops the last one.
     */
    suspend fun addRecentColor(hexColor: String) {
        val normalizedColor = hexColor.uppercase()
        val maxSize = MAX_RECENT_COLORS
        val current = getRecentColors().toMutableList()
        current.removeAll { it.equals(normalizedColor, ignoreCase = true) }
        current.add(0, normalizedColor)
        val limited = current.take(maxSize)
        setString(recentColorsPreference, limited.joinToString(","))
    }

    // endregion

    // region Dynamic Preferences
    /**
     * Gets the last successful auto-backup date string, or null if not set.
     */
    fun getLastAutoBackupDate(): String? = getString(lastAutoBackupDatePreference).takeIf { it.isNotEmpty() }

    /**
     * Saves the last successful auto-backup date string.
     */
    suspend fun setLastAutoBackupDate(date: String) = setString(lastAutoBackupDatePreference, date)


    /**
     * There is one key per collection id, built outside the typed preference definitions, so no
     * stored default applies to it.
     */
    internal fun getShowInactiveKey(collectionId: String): String = "ui.items.showInactive.$collectionId"

    suspend fun setShowInactiveItems(collectionId: String, value: Boolean) {
        val key = getShowInactiveKey(collectionId)
        val prefKey = booleanPreferencesKey(key)
        context.dataStore.edit { prefs -> prefs[prefKey] = value }
    }

    fun getShowInactiveItemsFlow(collectionId: String): Flow<Boolean> {
        val key = getShowInactiveKey(collectionId)
        val prefKey = booleanPreferencesKey(key)
        // A collection whose key was never written hides inactive items.
        return context.dataStore.data.map { it[prefKey] ?: false }
    }
    // endregion

    // region Data Management
    suspend fun clearAll() {
        // Removes every key, including the per-collection show-inactive entries. Afterwards every
        // getter returns its default, and the timestamp and date return null.
        context.dataStore.edit { it.clear() }
    }
    // endregion
}
