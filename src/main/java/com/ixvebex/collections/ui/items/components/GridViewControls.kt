package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.repositories.GridConfig
import androidx.compose.ui.unit.dp

/** Choice of the number of grid columns (2 to 4). */
@Composable
fun GridViewControls(
    config: GridConfig,
    onConfigChange: (GridConfig) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (columns in 2..4) {
            FilterChip(
                selected = config.columns == columns,
                onClick = { onConfigChange(config.copy(columns = columns)) },
                label = { Text(columns.toString()) },
            )
        }
    }
}
