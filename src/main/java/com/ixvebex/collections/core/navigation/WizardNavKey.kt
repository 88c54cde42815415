package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Wizard screen. */
@Serializable
data object WizardNavKey : AppNavKey
