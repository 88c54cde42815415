/*
 * Produces upload-sized JPEG bytes from an image uri using two reads of the stream: the first
 * reads only the dimensions, and the second decodes at a reduced sample size before scaling to the
 * exact limit.
 */
package com.ixvebex.collections.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.IOException

/** Turns a picked or captured image into the JPEG bytes that are uploaded to storage. */
object ImageCompressionUtils {
    private const val MAX_DIMENSION = 1920
    private const val JPEG_QUALITY = 85

    /**
     * Decodes the image at [uri], scales it down so its longer side is at most [MAX_DIMENSION]
     * pixels, and compresses it to JPEG.
     */
    fun prepareImageForUpload(context: Context, uri: Uri): ByteArray {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Power-of-two subsampling first (cheap), then an exact scale.
        var sample = 1
        // The sample size doubles while halving again would still leave the longer side at or
        // above 1920. For 5000 px, 5000/2 = 2500 raises the sample to 2, and 5000/4 = 1250 stops
        // the loop, so the decoded side is about 2500 px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_DIMENSION) sample *= 2
        val decoded = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw IOException("Unable to decode image: $uri")
        val longer = maxOf(decoded.width, decoded.height)
        // Continuing that example, 2500 px exceeds the limit, so the scale is 1920/2500 = 0.768
        // and the longer side becomes 1920. The shorter side is truncated by toInt.
        val bitmap = if (longer > MAX_DIMENSION) {
            val scale = MAX_DIMENSION.toFloat() / longer
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else decoded
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            out.toByteArray()
        }
    }
}
