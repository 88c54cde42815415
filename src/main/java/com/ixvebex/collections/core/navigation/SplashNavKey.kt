package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Splash screen. */
@Serializable
data object SplashNavKey : AppNavKey
