/*
 * Shows a list of tappable text rows inside a dialog card, built from ContextMenuItem values.
 * Tapping a row runs that item's action and then closes the dialog through onDismiss. The caller
 * owns the visibility state and must stop showing this composable when onDismiss fires.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun ContextMenuDialog(
    onDismiss: () -> Unit,
    items: List<ContextMenuItem>
) {
    // The dialog also calls onDismiss on an outside tap or back press, so one callback covers both
    // ways of closing.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows appear in list order, and an empty list shows an empty card. A null
                // textColor falls back to the theme's onSurface color.
                items.forEach { item ->
                    Text(
                        text = item.text,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The action runs before onDismiss, so it runs while the dialog is
                                // still showing. onDismiss then always follows, so no item can
                                // keep the menu open.
                                item.onClick()
                                onDismiss()
                            }
                            .padding(16.dp),
                        color = item.textColor ?: MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
    }
}
