// Part of the Supabase stand-in server (see StandInServer.kt): stand-ins for the two online barcode lookup
// APIs the app asks, BarcodeSpider (`GET /barcodespider/v1/lookup?upc=..&token=..`) and UPCitemdb's trial API
// (`GET /upcitemdb/prod/trial/lookup?upc=..`). The real services can't be had here; both answer from the small
// product table below, in each API's own reply shape: a known code gives its product, an unknown one the
// API's "not found" answer; each product's image is a plain one-colour PNG served under /lookup/images/.
// Starting the routes points the app's two base URL settings at this server.
package server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object BarcodeLookupRoutes : Routes {
    const val SPIDER_PATH = "/barcodespider/v1/lookup"
    const val UPCITEMDB_PATH = "/upcitemdb/prod/trial/lookup"
    private const val IMAGES_PATH = "/lookup/images"

    /** One product of the table; [inSpider] false means only UPCitemdb knows it (so the app's fallback runs). */
    class Product(
        val code: String,
        val title: String,
        val description: String,
        val brand: String,
        val category: String,
        val prices: List<Double>,
        val inSpider: Boolean = true,
    )

    val products = listOf(
        Product("4006381333931", "Stabilo Point 88 Fineliner", "Fineliner pen with a 0.4 mm tip, black.", "Stabilo", "Office Supplies", listOf(1.29, 1.99)),
        Product("5000112548167", "Cola Classic 330 ml", "Soft drink in a 330 ml can.", "Cola Co", "Beverages", listOf(0.89)),
        Product("0885909950805", "Wireless Mouse M100", "Two-button wireless mouse with USB receiver.", "Peripherals Inc", "Electronics", listOf(14.99, 19.99), inSpider = false),
    )

    private fun find(code: String?) = products.firstOrNull { it.code == code?.trim() }

    override fun register(server: StandInServer) {
        server.keylessPrefixes += listOf(SPIDER_PATH, UPCITEMDB_PATH, IMAGES_PATH)
        server.route("GET", SPIDER_PATH, ::spider)
        server.route("GET", UPCITEMDB_PATH, ::upcItemDb)
        server.route("GET", "$IMAGES_PATH/*", ::image)
        System.setProperty("collections.barcodespider.url", server.url + SPIDER_PATH)
        System.setProperty("collections.upcitemdb.url", server.url + UPCITEMDB_PATH)
    }

    private fun imageUrls(call: Call, p: Product) = listOf("${call.server.url}$IMAGES_PATH/${p.code}.png")

    /** A 64x64 PNG in a colour taken from the product's code. */
    private fun image(call: Call): Reply {
        val product = find(call.path.substringAfterLast('/').removeSuffix(".png"))
            ?: return Reply.error(404, "not_found", "No image")
        val picture = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply {
            color = Color(product.code.hashCode() and 0xFFFFFF)
            fillRect(0, 0, 64, 64)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        return Reply(200, contentType = "image/png", bytes = png)
    }

    /**
     * The token query parameter is never read, so a request with any token or none gets the
     * product, whereas the real BarcodeSpider refuses a request whose token is missing or invalid.
     */
    private fun spider(call: Call): Reply {
        val product = find(call.query["upc"])?.takeIf { it.inSpider }
            ?: return Reply.json(spiderStatus(404, "error", "No data found"), 404)
        return Reply.json(
            buildJsonObject {
                put("item_response", spiderStatus(200, "success", "Data returned"))
                putJsonObject("item_attributes") {
                    put("title", product.title)
                    put("upc", product.code.takeLast(12))
                    put("ean", product.code)
                    put("brand", product.brand)
                    put("category", product.category)
                    put("description", product.description)
                    put("image", imageUrls(call, product).first())
                }
                putJsonArray("Stores") {
                    product.prices.forEach { price ->
                        add(buildJsonObject {
                            // Every price appears under the same store name, "Store", and in USD,
                            // whereas the real API names the shops that list the product.
                            put("store_name", "Store")
                            put("title", product.title)
                            put("price", price.toString())
                            put("currency", "USD")
                        })
                    }
                }
            }
        )
    }

    private fun spiderStatus(code: Int, status: String, message: String): JsonObject = buildJsonObject {
        put("code", code)
        put("status", status)
        put("message", message)
    }

    /**
     * Nothing here limits how often it answers, whereas UPCitemdb's trial API caps requests per
     * day and answers with an error once the cap is passed.
     */
    private fun upcItemDb(call: Call): Reply {
        val product = find(call.query["upc"])
        // UPCitemdb answers an unknown code with an OK reply that holds no items.
        return Reply.json(
            buildJsonObject {
                put("code", "OK")
                put("total", if (product == null) 0 else 1)
                put("offset", 0)
                putJsonArray("items") {
                    if (product != null) add(buildJsonObject {
                        put("ean", product.code)
                        put("title", product.title)
                        put("description", product.description)
                        put("brand", product.brand)
                        put("category", product.category)
                        put("currency", "USD")
                        put("lowest_recorded_price", product.prices.min())
                        put("highest_recorded_price", product.prices.max())
                        put("images", buildJsonArray { imageUrls(call, product).forEach { add(JsonPrimitive(it)) } })
                    })
                }
            }
        )
    }
}
