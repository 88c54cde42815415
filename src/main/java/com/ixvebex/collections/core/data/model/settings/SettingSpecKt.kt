@file:JvmName("SettingSpecKt")

package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.serializer

/** Typed factory for [Enum] settings. [E] is resolved via reified type parameter. */
inline fun <reified E : Enum<E>> enumSetting(path: String, default: E): SettingSpec<E> =
    SettingSpec(path, default, serializer())

/** Typed factory for [List] settings. [T] is resolved via reified type parameter. */
inline fun <reified T> listSetting(path: String, default: List<T>): SettingSpec<List<T>> =
    SettingSpec(path, default, ListSerializer(serializer<T>()))
