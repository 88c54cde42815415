/*
 * Looks up a barcode against the Barcode Spider HTTP API and turns the reply into a
 * BarcodeLookupResult. lookup runs a blocking OkHttp GET on the IO dispatcher and decodes a 200
 * body with the lenient Json instance. It then maps the item attributes and store prices into a
 * single BarcodeLookupProduct. Other status codes map to NotFound, RateLimited or Error, and any
 * thrown exception is logged and returned as an Error instead of propagating.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupProduct
import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupResult
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

// Absent fields fall back to their defaults, nulls for non-null fields are coerced
// to their defaults, and unknown keys are ignored.

class BarcodeSpiderService(
    private val httpClient: OkHttpClient = OkHttpClient()
) : BarcodeLookupService {

    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    override suspend fun lookup(barcode: String): BarcodeLookupResult = withContext(Dispatchers.IO) {
        try {
            // The system property, when set, replaces the base URL, and the barcode is URL-encoded
            // so characters such as spaces or '&' cannot break the query string.
            val url = "${System.getProperty(URL_SETTING) ?: BASE_URL}?upc=${URLEncoder.encode(barcode, "UTF-8")}&token=$API_TOKEN"
            val request = Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .get()
                .build()

            val response = httpClient.newCall(request).execute()
            // The body is read before the status is checked, so it is consumed for every status
            // code, not just 200.
            val body = response.body.string()

            when (response.code) {
                200 -> {
                    if (body.isEmpty()) return@withContext BarcodeLookupResult.NotFound(barcode)

                    val parsed = json.decodeFromString(BarcodeSpiderResponse.serializer(), body)
                    val attrs = parsed.itemAttributes

                    // A 200 reply without a title counts as not found, because an absent
                    // item_attributes object decodes to defaults with an empty title.
                    if (attrs.title.isEmpty()) return@withContext BarcodeLookupResult.NotFound(barcode)

                    // Store prices arrive as strings, and unparsable, zero or negative values are
                    // dropped. For example, "9.99", "" and "0" leave [9.99], so lowest and highest
                    // are both 9.99, and both are null when nothing remains.
                    val priceList = parsed.stores
                        .mapNotNull { it.price.toDoubleOrNull() }
                        .filter { it > 0.0 }

                    BarcodeLookupResult.Success(
                        listOf(
                            BarcodeLookupProduct(
                                ean = attrs.ean.ifEmpty { attrs.upc },
                                title = attrs.title,
                                description = attrs.description,
                                brand = attrs.brand,
                                images = if (attrs.image.isNotEmpty()) listOf(attrs.image) else emptyList(),
                                lowestPrice = priceList.minOrNull(),
                                highestPrice = priceList.maxOrNull(),
                                category = attrs.category,
                            )
                        )
                    )
                }
                400 -> BarcodeLookupResult.NotFound(barcode)
                HTTP_TOO_MANY_REQUESTS -> BarcodeLookupResult.RateLimited
                404 -> BarcodeLookupResult.NotFound(barcode)
                401 -> BarcodeLookupResult.Error("Authentication failed")
                else -> BarcodeLookupResult.Error("HTTP ${response.code}")
            }
        } catch (e: Exception) {
            // This handles network failures and malformed JSON alike, and the message falls back
            // to fixed text when the exception has none.
            AppAnalytics.logException("BarcodeSpiderService.lookup", e)
            BarcodeLookupResult.Error(e.message ?: "Unknown error")
        }
    }

    companion object {
        private const val BASE_URL = "https://api.barcodespider.com/v1/lookup"
        /** A setting (system property) that replaces BASE_URL, e.g. to point at a stand-in server. */
        const val URL_SETTING = "collections.barcodespider.url"
        private const val API_TOKEN = "YOUR_BARCODE_SPIDER_API_TOKEN"
        private const val HTTP_TOO_MANY_REQUESTS = 429
    }
}
