package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Template picker. */
@Serializable
data object TemplateSelectionNavKey : AppNavKey
