/*
 * Bundles what the home screen shows into one immutable value, whose defaults start with dialog
 * and menu hidden, drawer closed, no restriction and no banner.
 */
package com.ixvebex.collections.ui.home

import com.ixvebex.collections.core.restrictions.RestrictionType

/**
 * As a data class, copy can change one field and keep the rest.
 */
data class HomeUiState(
    val collectionsState: CollectionsState = CollectionsState(),
    val dialogState: DialogState = DialogState.Hidden,
    val contextMenuState: ContextMenuState = ContextMenuState.Hidden,
    val isDrawerOpen: Boolean = false,
    val restrictionType: RestrictionType? = null,
    val showSyncOffBanner: Boolean = false,
)
