/*
 * Immutable snapshot of the scanner settings screen, replaced through copy on every change.
 */
package com.ixvebex.collections.ui.settings.scanner

data class ScannerPreferenceUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val selectedBarcodeFormats: List<String> = emptyList(),
    val isBarcodeFormatsLoading: Boolean = false
)
