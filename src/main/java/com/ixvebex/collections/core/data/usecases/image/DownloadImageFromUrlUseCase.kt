/*
 * Downloads an image from a URL with Coil on the IO dispatcher, writes it as a JPEG into a temp
 * folder under the app's external cache, and returns a FileProvider content Uri for it. Every
 * failure comes back as Result.Error instead of being thrown.
 */
package com.ixvebex.collections.core.data.usecases.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.toBitmap

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadImageFromUrlUseCase(
    private val context: Context,
    private val imageLoader: ImageLoader
) {
    suspend operator fun invoke(imageUrl: String): Result<Uri> {
        return withContext(Dispatchers.IO) {
            try {
                val request = ImageRequest.Builder(context)
                    .data(imageUrl)
                    .build()
                val result = imageLoader.execute(request)

                // Any non-success result, such as an error result from the loader, is reported as
                // a generic error without its cause.
                if (result is SuccessResult) {
                    val bitmap = result.image.toBitmap()
                    // A random UUID name keeps repeated downloads from overwriting each other in
                    // the shared folder.
                    val fileName = "${UUID.randomUUID()}.jpg"
                    val dir = File(context.externalCacheDir, "temp_camera_images")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val file = File(dir, fileName)
                    // The stream is closed by use even if compress throws, and quality 100 keeps
                    // the highest JPEG quality.
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    }
                    // The authority is built from the package name, so it has to match the
                    // FileProvider the app registers.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    Result.Success(uri)
                } else {
                    Result.Error(Exception("Failed to download image"))
                }
            } catch (e: Exception) {
                // Exceptions are logged to analytics and then turned into a Result.Error, so
                // callers only need to check the returned Result.
                AppAnalytics.logException("DownloadImageFromUrlUseCase", e)
                e.printStackTrace()
                Result.Error(e)
            }
        }
    }
}
