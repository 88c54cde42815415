/*
 * Declares a setting spec for Boolean values, stored as JSON true or false.
 */
package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.builtins.serializer

class BooleanSetting(path: String, default: Boolean) :
    SettingSpec<Boolean>(path, default, Boolean.serializer())
