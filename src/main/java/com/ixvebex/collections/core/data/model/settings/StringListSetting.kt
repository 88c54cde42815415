/*
 * Declares a setting spec for a list of strings, stored as a JSON string array.
 */
package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class StringListSetting(path: String, default: List<String>) :
    SettingSpec<List<String>>(path, default, ListSerializer(String.serializer()))
