/*
 * Draws a full-width clickable card with a primary-tinted icon followed by a title, 16 dp apart
 * and vertically centred. The icon's content description is null, and the title text beside it
 * describes the row.
 */
package com.ixvebex.collections.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** One tappable link row of the About screen: an icon and its title. */
@Composable
fun AboutLinkCard(title: String, imageVector: ImageVector, onClick: () -> Unit) {
    // The Card overload that takes onClick makes the whole card the tap target.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = imageVector, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text(text = title, style = MaterialTheme.typography.titleMedium)
        }
    }
}
