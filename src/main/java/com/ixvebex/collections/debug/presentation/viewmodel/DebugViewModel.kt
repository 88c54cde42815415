/*
 * Drives a debug screen: a single DebugUiState in a StateFlow holds the table list, a loading
 * flag, an error message and one busy flag per action, while one-off messages go out through a
 * SharedFlow of DebugEvent. Each public action launches a coroutine in viewModelScope and calls
 * one use case that returns Result. On success it emits the result text as a message and calls
 * loadTables to refresh the list. On error it emits a prefixed failure message. Its busy flag is
 * raised before the call and lowered after it.
 */
package com.ixvebex.collections.debug.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.debug.domain.usecases.GenerateTShirtDataUseCase
import com.ixvebex.collections.debug.domain.usecases.GenerateWineDataUseCase
import com.ixvebex.collections.debug.domain.usecases.GenerateWineTemplateDataUseCase
import com.ixvebex.collections.debug.domain.usecases.GetDatabaseTablesUseCase
import com.ixvebex.collections.debug.domain.usecases.ResyncBrileFenUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for debug and test data generation functionality
 */
class DebugViewModel(
    private val getDatabaseTablesUseCase: GetDatabaseTablesUseCase,
    private val generateWineDataUseCase: GenerateWineDataUseCase,
    private val generateTShirtDataUseCase: GenerateTShirtDataUseCase,
    private val generateWineTemplateDataUseCase: GenerateWineTemplateDataUseCase,
    private val resyncBrileFenUseCase: ResyncBrileFenUseCase
) : ViewModel() {

    // UI State
    private val _uiState = MutableStateFlow(DebugUiState())
    val uiState: StateFlow<DebugUiState> = _uiState.asStateFlow()

    // Events
    private val _events = MutableSharedFlow<DebugEvent>()
    /**
     * Created with no replay and no buffer, so emit suspends until current collectors take the
     * event, and an event emitted while nothing collects is dropped rather than kept for later.
     */
    val events: SharedFlow<DebugEvent> = _events.asSharedFlow()

    init {
        // Tables are requested as soon as the ViewModel is built, so the screen fills without an
        // explicit first call.
        loadTables()
    }

    /**
     * Load database tables
     */
    fun loadTables() {
        viewModelScope.launch {
            // Clearing errorMessage here hides an earlier failure while the new load runs.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            when (val result = getDatabaseTablesUseCase()) {
                is Result.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        tables = result.data,
                        errorMessage = null
                    )
                }
                is Result.Error -> {
                    // tables is not touched, so the list from the last successful load stays
                    // visible next to the error; errorMessage may be null if the exception carries
                    // no message.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.exception.message
                    )
                }
            }
        }
    }

    /**
     * Generate wine test data
     */
    fun generateWineData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isGeneratingWineData = true)
            
            when (val result = generateWineDataUseCase()) {
                is Result.Success -> {
                    _events.emit(DebugEvent.ShowMessage(result.data))
                    // loadTables starts its own coroutine and returns at once, so the busy flag
                    // below drops before the refreshed tables arrive, and isLoading covers that
                    // refresh.
                    loadTables() // Refresh tables
                }
                is Result.Error -> {
                    _events.emit(DebugEvent.ShowMessage("Failed to generate wine data: ${result.exception.message}"))
                }
            }
            
            _uiState.value = _uiState.value.copy(isGeneratingWineData = false)
        }
    }

    /**
     * Generate T-shirt test data
     */
    fun generateTShirtData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isGeneratingTShirtData = true)
            
            when (val result = generateTShirtDataUseCase()) {
                is Result.Success -> {
                    _events.emit(DebugEvent.ShowMessage(result.data))
                    loadTables() // Refresh tables
                }
                is Result.Error -> {
                    _events.emit(DebugEvent.ShowMessage("Failed to generate T-shirt data: ${result.exception.message}"))
                }
            }
            
            _uiState.value = _uiState.value.copy(isGeneratingTShirtData = false)
        }
    }

    /**
     * Generate wine template test data
     */
    fun generateWineTemplateData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isGeneratingWineTemplateData = true)
            
            when (val result = generateWineTemplateDataUseCase()) {
                is Result.Success -> {
                    _events.emit(DebugEvent.ShowMessage(result.data))
                    loadTables() // Refresh tables
                }
                is Result.Error -> {
                    // Only the wine template path also prints the stack trace before reporting the
                    // failure.
                    result.exception.printStackTrace()
                    _events.emit(DebugEvent.ShowMessage("Failed to generate wine template data: ${result.exception.message}"))
                }
            }
            
            _uiState.value = _uiState.value.copy(isGeneratingWineTemplateData = false)
        }
    }

    /**
     * Resync BrileFen; ignored while a resync is already running.
     */
    fun resync() {
        // This early return keeps a second tap from starting a parallel resync while the flag set
        // inside the launched block is still true.
        if (_uiState.value.isResyncing) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isResyncing = true)
            try {
                when (val result = resyncBrileFenUseCase()) {
                    is Result.Success -> {
                        _events.emit(DebugEvent.ShowMessage(result.data))
                        loadTables()
                    }
                    is Result.Error -> {
                        // Falls back to "Unknown error" when the exception has no message.
                        _events.emit(DebugEvent.ShowMessage("Resync failed: ${result.exception.message ?: "Unknown error"}"))
                    }
                }
            } finally {
                // Placed in finally so the flag also resets if the use case throws or the
                // coroutine is cancelled; otherwise the guard above would block every later
                // resync.
                _uiState.value = _uiState.value.copy(isResyncing = false)
            }
        }
    }
}
