package com.ixvebex.collections.ui.items

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

// Runs a search for each new query, dropping the previous one, and emits once it has been started.
@OptIn(ExperimentalCoroutinesApi::class)
internal fun ItemsViewModel.searchLatestQuery(queries: Flow<String>): Flow<Unit> {
    return queries
        .flatMapLatest { query ->
            flow {
                searchItems(collectionId, query)
                // A newer query cancels this block while searchItems suspends, so Unit is emitted
                // only for searches that returned.
                emit(Unit)
            }
        }
}
