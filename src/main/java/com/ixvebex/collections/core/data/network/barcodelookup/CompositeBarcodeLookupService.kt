package com.ixvebex.collections.core.data.network.barcodelookup

import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupResult

/**
 * Composite implementation that tries the primary API first, then falls back to the secondary.
 */
class CompositeBarcodeLookupService(
    private val primaryService: BarcodeLookupService,
    private val fallbackService: BarcodeLookupService,
) : BarcodeLookupService {

    /**
     * The fallback runs only after the primary returns and only if it is not a Success, so the two
     * services are never queried concurrently.
     */
    override suspend fun lookup(barcode: String): BarcodeLookupResult {
        // First try the primary service
        val primaryResult = primaryService.lookup(barcode)
        if (primaryResult is BarcodeLookupResult.Success) {
            return primaryResult
        }

        // If primary fails, try the fallback
        val fallbackResult = fallbackService.lookup(barcode)
        // The fallback's own failure is discarded; when both services fail, the caller sees the
        // primary's result.
        if (fallbackResult is BarcodeLookupResult.Success) {
            return fallbackResult
        }

        // If both fail, return the primary result
        return primaryResult
    }
}
