package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.KSerializer

/**
 * A single typed, namespaced user setting.
 *
 * @property path Dot-separated namespace key, e.g. `"ui.crop.aspect"`.
 * @property default Value returned when no value is stored for [path] or it cannot be decoded.
 * @property serializer kotlinx-serialization strategy for [T].
 */
open class SettingSpec<T>(
    val path: String,
    val default: T,
    val serializer: KSerializer<T>,
)
