package com.ixvebex.collections.ui.home

/**
 * Passes the collection id straight to deleteCollection with no checks here.
 */
class HomeScreenDeleteCollection(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(collectionId: String) {
        viewModel.deleteCollection(collectionId)
    }
}
