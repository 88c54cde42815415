package com.ixvebex.collections.ui.home

/**
 * Events for one-time UI actions.
 *
 * These events are used to communicate with the UI layer for navigation,
 * showing snackbars, and other one-time UI actions that shouldn't be part of state.
 */
sealed class HomeUiEvent {
    /**
     * Navigate to the collection wizard.
     */
    data object NavigateToWizard : HomeUiEvent()

    /**
     * Show a toast message.
     *
     * @property messageRes String resource ID for the message
     */
    data class ShowToast(val messageRes: Int) : HomeUiEvent()

    /**
     * Show a snackbar message.
     *
     * @property messageRes String resource ID for the message
     */
    data class ShowSnackbar(val messageRes: Int) : HomeUiEvent()

    /**
     * Show an error message.
     *
     * @property message Error message to display
     */
    data class ShowError(val message: String) : HomeUiEvent()

    /**
     * Show collection created confirmation.
     *
     * @property collectionId ID of the created collection
     * @property collectionName Name of the created collection
     */
    data class CollectionCreated(
        val collectionId: String,
        val collectionName: String
    ) : HomeUiEvent()
}
