/*
 * Immutable state for the debug screen; defaults mean a new instance starts loading, with no
 * tables, no error, and no generation or resync running.
 */
package com.ixvebex.collections.debug.presentation.viewmodel

import com.ixvebex.collections.debug.data.repository.TableInfo

/**
 * Each busy flag is a separate Boolean, so several jobs can be marked running at once.
 */
data class DebugUiState(
    val isLoading: Boolean = true,
    val tables: List<TableInfo> = emptyList(),
    val errorMessage: String? = null,
    val isGeneratingWineData: Boolean = false,
    val isGeneratingTShirtData: Boolean = false,
    val isGeneratingWineTemplateData: Boolean = false,
    val isResyncing: Boolean = false
)
