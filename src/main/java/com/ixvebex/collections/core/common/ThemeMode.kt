package com.ixvebex.collections.core.common

/** App colour scheme the user picks in the general settings; stored by its name. */
enum class ThemeMode { SYSTEM, LIGHT, DARK, AMOLED }
