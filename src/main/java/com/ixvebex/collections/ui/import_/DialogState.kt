package com.ixvebex.collections.ui.import_

/**
 * Representa el estado de los diálogos en la pantalla de importación.
 */
sealed class DialogState {
    data object Hidden : DialogState()
    /**
     * Carries the report that the error report dialog displays.
     */
    data class ErrorReport(val report: com.ixvebex.collections.core.import_.report.ErrorReport) : DialogState()
}
