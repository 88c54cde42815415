/*
 * Keeps the navigation back stack as a list of AppNavKey in a StateFlow whose mutators replace the
 * whole list. At construction the list is decoded from JSON in the SavedStateHandle, or defaults
 * to splash. When a handle is given, a coroutine in scope re-encodes each new list into it.
 */
package com.ixvebex.collections.core.navigation

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds and manages the back stack for navigation.
 *
 * Optionally persists the back stack to [savedStateHandle] so it survives
 * process death.
 */
class NavBackStackStore(
    private val scope: CoroutineScope,
    private val savedStateHandle: SavedStateHandle? = null,
) {
    /**
     * Unknown JSON keys are skipped so saved entries with extra fields still decode rather than
     * falling back to splash.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Must follow json, since getInitialBackStack reads it and initializers run in declaration
     * order.
     */
    private val _backStack = MutableStateFlow(getInitialBackStack())
    val backStack: StateFlow<List<AppNavKey>> = _backStack.asStateFlow()

    init {
        // StateFlow replays its current value, so the restored list is written back at once.
        observeBackStackChanges()
    }

    /** Load initial back stack from SavedStateHandle, or default to splash. */
    private fun getInitialBackStack(): List<AppNavKey> {
        val saved = savedStateHandle?.get<String>(BACK_STACK_KEY)
        if (saved != null) {
            try {
                return json.decodeFromString<List<AppNavKey>>(saved)
            } catch (e: Exception) {
                Log.e("NavigationController", "Failed to restore back stack", e)
            }
        }
        return listOf(SplashNavKey)
    }

    // Persist the back stack whenever it changes.
    private fun observeBackStackChanges() {
        if (savedStateHandle == null) return
        scope.launch {
            // Runs until scope is cancelled.
            _backStack.collect { keys ->
                try {
                    val serialized = json.encodeToString(keys)
                    savedStateHandle[BACK_STACK_KEY] = serialized
                } catch (e: Exception) {
                    Log.e("NavigationController", "Failed to save back stack", e)
                }
            }
        }
    }

    fun setRoot(destination: AppNavKey) {
        _backStack.value = listOf(destination)
    }

    fun navigate(destination: AppNavKey) {
        // Builds a new list so the StateFlow emits; the same key may appear more than once.
        _backStack.value = _backStack.value + destination
    }

    fun navigateBack(): Boolean {
        val current = _backStack.value
        // The last entry is never popped: [Splash] returns false, [Home, Detail] becomes [Home]
        // and returns true.
        if (current.size > 1) {
            _backStack.value = current.dropLast(1)
            return true
        }
        return false
    }

    fun navigateToHome() {
        _backStack.value = listOf(HomeNavKey)
    }
}
