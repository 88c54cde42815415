/*
 * Builds a plain-text summary of an item and passes it to the system chooser, with an image
 * attached when possible. The image goes through copyImageForSharing, which copies the source into
 * a cache file and returns a FileProvider uri. When that copy fails, the share falls back to text
 * only.
 */
package com.ixvebex.collections.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shares an item through the system share sheet: its name, description and one "Label: value"
 * line per field (the values of a multi-select field joined), with the first image attached when
 * there is one and it can be read.
 */
suspend fun shareItem(
    context: Context,
    item: Item,
    fieldValues: List<FieldValue>,
    imagePaths: List<String>,
    imageUrl: String?,
) {
    val text = buildString {
        item.name?.takeIf { it.isNotBlank() }?.let { appendLine(it) }
        item.description?.takeIf { it.isNotBlank() }?.let { appendLine(it) }
        // Grouping by fieldId merges the several rows of a multi-select field into one line. Blank
        // and null display values are dropped, and a field with nothing left gets no line. For
        // example, Colour with Red and Blue gives "Colour: Red, Blue".
        fieldValues.groupBy { it.fieldId }.values.forEach { values ->
            val shown = values.mapNotNull { it.fieldType.getDisplayValue(it) }.filter { it.isNotBlank() }
            if (shown.isNotEmpty()) appendLine("${values.first().fieldLabel}: ${shown.joinToString(", ")}")
        }
    }.trim()
    // imagePaths only decides whether to try an image; the image actually copied comes from
    // imageUrl.
    val imageUri = if (imagePaths.isNotEmpty() && !imageUrl.isNullOrBlank()) copyImageForSharing(context, imageUrl) else null
    val send = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_TEXT, text)
        if (imageUri != null) {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, imageUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            type = "text/plain"
        }
    }
    context.startActivity(Intent.createChooser(send, item.name))
}

/** Copies the image (web URL, file or content Uri) into the shared cache; null when it can't be read. */
private suspend fun copyImageForSharing(context: Context, imageUrl: String): Uri? = withContext(Dispatchers.IO) {
    try {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "shared").apply { mkdirs() }
        // The file name is fixed, so each share overwrites the previous copy.
        val file = File(dir, "shared_item.jpg")
        // Text starting with http is fetched over the network. Anything else is parsed as a Uri
        // and opened through the ContentResolver.
        val input = if (imageUrl.startsWith("http")) URL(imageUrl).openStream()
        else context.contentResolver.openInputStream(Uri.parse(imageUrl))
        input?.use { src -> file.outputStream().use { src.copyTo(it) } } ?: return@withContext null
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
