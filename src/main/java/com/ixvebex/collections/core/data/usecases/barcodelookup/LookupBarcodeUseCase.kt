package com.ixvebex.collections.core.data.usecases.barcodelookup

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupResult
import com.ixvebex.collections.core.data.network.barcodelookup.BarcodeLookupService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One-shot barcode lookup use case.
 * Calls the network service on an IO dispatcher and returns its result wrapped in a [Result].
 */
class LookupBarcodeUseCase(private val barcodeLookupService: BarcodeLookupService) {

    /**
     * Any Exception from the service or the dispatch comes back as Result.Error instead of being
     * thrown; throwables that are not Exceptions still propagate.
     */
    suspend operator fun invoke(barcode: String): Result<BarcodeLookupResult> =
        try {
            withContext(Dispatchers.IO) {
                Result.Success(barcodeLookupService.lookup(barcode))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
}
