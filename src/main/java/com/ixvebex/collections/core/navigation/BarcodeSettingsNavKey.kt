/*
 * Serializable, argument-free singleton navigation key for the barcode settings destination.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data object BarcodeSettingsNavKey : AppNavKey
