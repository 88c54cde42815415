package com.ixvebex.collections.debug.presentation.viewmodel

import com.ixvebex.collections.debug.data.repository.TableRow

/**
 * État UI pour l'écran de détail d'une table.
 */
data class DebugTableUiState(
    val isLoading: Boolean = true,
    val tableName: String = "",
    val columns: List<String> = emptyList(),
    val rows: List<TableRow> = emptyList(),
    val errorMessage: String? = null
)
