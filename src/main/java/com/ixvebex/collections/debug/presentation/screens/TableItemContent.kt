/*
 * Renders one entry of a lazy list of tables as a TableCard, picking the table by index and wiring
 * a click that opens it.
 */
package com.ixvebex.collections.debug.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.debug.data.repository.TableInfo

class TableItemContent(
    private val items: List<TableInfo>,
    private val navigationController: NavBackStackStore,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val table = items[index]
        // Keyed on the controller and the table, so recompositions reuse one callback instance
        // until either of them changes.
        val onClick = remember(navigationController, table) {
            OpenTableAction(
                navigationController,
                table
            )
        }
        TableCard(
            info = table,
            onClick = onClick
        )
    }
}
