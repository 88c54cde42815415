/*
 * Loads the rows of one named table through GetTableDataUseCase and exposes loading, data or error
 * as a DebugTableUiState flow. Loading starts at construction, and calling loadTableData again
 * repeats it.
 */
package com.ixvebex.collections.debug.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.debug.domain.usecases.GetTableDataUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel pour l'écran de détail d'une table.
 */
class DebugTableViewModel(
    private val getTableDataUseCase: GetTableDataUseCase,
    private val tableName: String
) : ViewModel() {

    /**
     * Starts with isLoading true and the name already set, so observers see a loading state before
     * any result arrives.
     */
    private val _uiState = MutableStateFlow(DebugTableUiState(tableName = tableName))
    val uiState: StateFlow<DebugTableUiState> = _uiState.asStateFlow()

    init {
        loadTableData()
    }

    /**
     * Charge les données de la table.
     */
    fun loadTableData() {
        viewModelScope.launch {
            // Clears an earlier error so that a retry does not keep showing stale failure text
            // while it loads.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            when (val result = getTableDataUseCase(tableName)) {
                is Result.Success -> {
                    val rows = result.data
                    // Column names come from the first row's keys. An empty table yields no
                    // columns: zero rows gives columns = [].
                    val columns = if (rows.isNotEmpty()) {
                        rows.first().columns.keys.toList()
                    } else {
                        emptyList()
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        columns = columns,
                        rows = rows,
                        errorMessage = null
                    )
                }
                is Result.Error -> {
                    // Sets only the error and keeps earlier columns and rows. A null exception
                    // message becomes "Unknown error".
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.exception.message ?: "Unknown error"
                    )
                }
            }
        }
    }
}
