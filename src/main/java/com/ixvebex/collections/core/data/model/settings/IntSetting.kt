/*
 * Declares an Int-valued setting spec that uses the built-in Int serializer.
 */
package com.ixvebex.collections.core.data.model.settings

import kotlinx.serialization.builtins.serializer

class IntSetting(path: String, default: Int) :
    SettingSpec<Int>(path, default, Int.serializer())
