/*
 * Declares a String-valued setting spec whose values are stored as quoted JSON strings.
 */
package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.builtins.serializer

class StringSetting(path: String, default: String) :
    SettingSpec<String>(path, default, String.serializer())
