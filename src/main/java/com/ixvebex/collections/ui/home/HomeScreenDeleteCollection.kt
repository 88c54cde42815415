package com.ixvebex.collections.ui.home

/**
 * Passes the name straight to deleteCollection with no checks here.
 */
class HomeScreenDeleteCollection(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.deleteCollection(name)
    }
}
