package com.ixvebex.collections.core.data.model.settings

import com.ixvebex.collections.core.data.repositories.UserSettingsRepository

/**
 * Typed, namespaced access to user settings backed by a string-keyed
 * [UserSettingsRepository].
 *
 * Each setting is described by a [SettingSpec] that carries its namespaced key path
 * (dot-separated, e.g. `"ui.crop.aspect"`), a default value, and a
 * `KSerializer<T>` strategy. [get] falls back to the spec default when
 * [UserSettingsRepository.selectValueJsonOrNull] returns `null`;
 * [set] removes the row entirely when the caller passes the default value.
 *
 * @param repository The [UserSettingsRepository] to read from / write to.
 */
class Settings(private val repository: UserSettingsRepository) {

    /**
     * Returns the typed value for [spec], or [SettingSpec.default] when no row
     * exists or decoding fails.
     */
    suspend fun <T> get(spec: SettingSpec<T>): T =
        SettingsSerializer.decodeOrDefault(spec, repository.selectValueJsonOrNull(spec.path))

    /**
     * Persists [value] for [spec] when it differs from [SettingSpec.default];
     * removes the stored row when [value] == [SettingSpec.default].
     */
    suspend fun <T> set(spec: SettingSpec<T>, value: T) {
        // Equality is structural for lists, so an empty list matches an empty default and deletes
        // the row. Since defaults are never stored, changing a spec's default also changes the
        // value for users who had explicitly picked the old default.
        if (value == spec.default) {
            repository.deleteByKey(spec.path)
        } else {
            // The row holds JSON text, not the raw value, e.g. `"abc"` with quotes for a string.
            repository.insertOrReplace(spec.path, SettingsSerializer.encode(spec, value))
        }
    }
}
