/*
 * Renders the action row shown while items are selected: a close button, an optional select-all
 * button, an info button and an overflow menu with move, share and mark-inactive entries. The
 * menu's open state is kept locally, and each entry closes the menu before calling its callback.
 */
package com.ixvebex.collections.ui.items

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.ixvebex.collections.core.components.AppDropdownMenu
import com.ixvebex.collections.core.data.analytics.AppAnalytics

@Composable
private fun itemsSelectionTopBarContent(
    onClose: () -> Unit,
    selectedCount: Int,
    allowSelectAll: Boolean,
    onSelectAll: () -> Unit,
    onInfoClick: () -> Unit,
    onMoveClick: () -> Unit,
    onShareClick: () -> Unit,
    onMarkInactiveClick: () -> Unit,
) {
    IconButton(onClick = onClose) {
        closeIcon()
    }
    // Select-all appears only when at least one item is selected and the caller allows it.
    if (selectedCount >= 1) {
        if (allowSelectAll) {
            IconButton(onClick = onSelectAll) {
                selectAllIcon()
            }
        }
    }
    IconButton(onClick = onInfoClick) {
        infoIcon()
    }
    // Remembered across recompositions; the menu icon opens it, and dismissal or any entry closes
    // it.
    var menuExpanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { menuExpanded = true }) {
            menuIcon()
        }
        AppDropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
            // Move is listed only when exactly one item is selected and allowSelectAll is true, so
            // with two selected it is absent.
            if (selectedCount == 1) {
                if (allowSelectAll) {
                    DropdownMenuItem(
                        text = { moveText() },
                        onClick = {
                            menuExpanded = false
                            onMoveClick()
                        },
                    )
                }
            }
            DropdownMenuItem(
                text = { shareText() },
                onClick = {
                    menuExpanded = false
                    onShareClick()
                },
            )
            // The analytics signal is sent after the callback returns.
            DropdownMenuItem(
                text = { markInactiveText() },
                onClick = {
                    menuExpanded = false
                    onMarkInactiveClick()
                    AppAnalytics.signal("mark_as_inactive")
                },
            )
        }
    }
}
