package com.ixvebex.collections.ui.import_

/**
 * Estados posibles del wizard de importación.
 */
enum class ImportStep {
    /**
     * The first step, because ImportUiState starts here by default.
     */
    FILE_SELECTION,
    LOADING,
    MAPPING,
    IMPORTING,
    COMPLETED,
}
