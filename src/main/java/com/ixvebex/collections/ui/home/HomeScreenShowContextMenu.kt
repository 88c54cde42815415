/*
 * Callback that hands the given Collection unchanged to HomeViewModel.showContextMenu, with no
 * checks here.
 */
package com.ixvebex.collections.ui.home

import com.ixvebex.collections.core.data.model.Collection

class HomeScreenShowContextMenu(
    private val viewModel: HomeViewModel,
) : (Collection) -> Unit {
    override fun invoke(collection: Collection) {
        viewModel.showContextMenu(collection)
    }
}
