/*
 * Looks up a barcode over HTTP and turns the reply into a BarcodeLookupResult. lookup builds a GET
 * request, runs the blocking call on the IO dispatcher, then picks a path by status: 200 goes to
 * parseSuccessResponse, 429 becomes RateLimited at once, and any other status goes to
 * parseErrorResponse. Both parsers share the lenient json instance and map the same API codes to
 * RateLimited or NotFound. Exceptions from the network or from decoding are logged to AppAnalytics
 * and returned as an Error instead of being thrown.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupProduct
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [BarcodeLookupService] backed by UPCitemdb's trial lookup API.
 *
 * Rate-limit responses are mapped to [BarcodeLookupResult.RateLimited].
 */
class UpcItemDbService(
    private val httpClient: OkHttpClient = OkHttpClient(),
) : BarcodeLookupService {

    /**
     * execute() blocks the thread, so the whole call runs on Dispatchers.IO.
     */
    override suspend fun lookup(barcode: String): BarcodeLookupResult = withContext(Dispatchers.IO) {
        try {
            // The system property is read on every call, so a change takes effect on the next
            // lookup; for example, barcode 012345678905 gives BASE_URL?upc=012345678905.
            val url = "${System.getProperty(URL_SETTING) ?: BASE_URL}?upc=$barcode"
            val request = Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .get()
                .build()
            val response = httpClient.newCall(request).execute()
            // The body is read in full before branching, because both parsers need the raw text.
            val body = response.body.string()
            val statusCode = response.code

            // Only an exact 200 takes the success path; other 2xx codes go to the error parser.
            when (statusCode) {
                200 -> parseSuccessResponse(body, barcode)
                HTTP_TOO_MANY_REQUESTS -> BarcodeLookupResult.RateLimited
                else -> parseErrorResponse(body, barcode)
            }
        } catch (throwable: Exception) {
            AppAnalytics.logException("UpcItemDbService.lookup", throwable)
            BarcodeLookupResult.Error(throwable.message ?: "Unknown error")
        }
    }

    private fun parseSuccessResponse(responseBody: String, barcode: String): BarcodeLookupResult {
        return try {
            val parsed = json.decodeFromString<UpcItemDbResponse>(responseBody)
            // The JSON code, not the HTTP status, decides the result here; for example, a 200
            // whose code is TOO_FAST becomes RateLimited.
            when (parsed.code) {
                CODE_OK -> when {
                    // An OK reply with no items is reported the same way as a NOT_FOUND code.
                    parsed.items.isEmpty() -> {
                        AppAnalytics.signal("upcitemdb_lookup_not_found")
                        BarcodeLookupResult.NotFound(barcode)
                    }
                    else -> {
                        AppAnalytics.signal("upcitemdb_lookup_success")
                        // The product is built from positional arguments, so their order must
                        // match the BarcodeLookupProduct constructor. Items keep the order the API
                        // gave them.
                        BarcodeLookupResult.Success(
                            parsed.items.map {
                                BarcodeLookupProduct(
                                    it.ean,
                                    it.title,
                                    it.description,
                                    it.brand,
                                    it.images,
                                    it.lowestRecordedPrice,
                                    it.highestRecordedPrice,
                                    it.category,
                                )
                            },
                        )
                    }
                }
                CODE_EXCEED_LIMIT, CODE_TOO_FAST -> BarcodeLookupResult.RateLimited
                CODE_NOT_FOUND, CODE_INVALID_UPC -> {
                    AppAnalytics.signal("upcitemdb_lookup_not_found")
                    BarcodeLookupResult.NotFound(barcode)
                }
                else -> BarcodeLookupResult.Error("API error: ${parsed.code}")
            }
        } catch (throwable: Exception) {
            // A body that is not valid JSON, or that has no code field, ends up here.
            AppAnalytics.logException("UpcItemDbService.parseSuccessResponse", throwable)
            BarcodeLookupResult.Error(throwable.message ?: "Parse error")
        }
    }

    private fun parseErrorResponse(responseBody: String, barcode: String): BarcodeLookupResult {
        return try {
            val parsed = json.decodeFromString<UpcItemDbErrorResponse>(responseBody)
            // This mapping matches the success path. Any other code becomes an Error carrying the
            // message, or the code itself when the message is empty.
            when (parsed.code) {
                CODE_EXCEED_LIMIT, CODE_TOO_FAST -> BarcodeLookupResult.RateLimited
                CODE_NOT_FOUND, CODE_INVALID_UPC -> {
                    AppAnalytics.signal("upcitemdb_lookup_not_found")
                    BarcodeLookupResult.NotFound(barcode)
                }
                else -> BarcodeLookupResult.Error(parsed.message.ifEmpty { parsed.code })
            }
        } catch (throwable: Exception) {
            AppAnalytics.logException("UpcItemDbService.parseErrorResponse", throwable)
            // This covers bodies that are not JSON, such as an HTML error page. The status code is
            // not included in the result.
            BarcodeLookupResult.Error("HTTP error")
        }
    }

    /**
     * ignoreUnknownKeys skips extra fields. coerceInputValues turns a null into the declared
     * default, so "items": null becomes an empty list.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    private companion object {
        const val BASE_URL = "https://api.upcitemdb.com/prod/trial/lookup"
        /** A setting (system property) that replaces BASE_URL, e.g. to point at a stand-in server. */
        const val URL_SETTING = "collections.upcitemdb.url"
        /**
         * Codes are matched as exact, case-sensitive strings against the code field.
         */
        const val CODE_OK = "OK"
        const val CODE_EXCEED_LIMIT = "EXCEED_LIMIT"
        const val CODE_TOO_FAST = "TOO_FAST"
        const val CODE_NOT_FOUND = "NOT_FOUND"
        const val CODE_INVALID_UPC = "INVALID_UPC"
        const val HTTP_TOO_MANY_REQUESTS = 429
    }
}
