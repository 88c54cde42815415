/*
 * Click callback that opens the debug detail screen of one table by pushing a navigation key that
 * holds only the table's name.
 */
package com.ixvebex.collections.debug.presentation.screens

import com.ixvebex.collections.core.navigation.DebugTableNavKey
import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.debug.data.repository.TableInfo

class OpenTableAction(private val navigationController: NavBackStackStore, private val table: TableInfo) : () -> Unit{
    override fun invoke() {
        navigationController.navigate(DebugTableNavKey(table.name))
    }
}
