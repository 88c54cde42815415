/*
 * Wraps two activity-result contracts, the system photo picker and camera capture, in remembered
 * callables that screens can call from click handlers. Both launchers have to be registered during
 * composition, which is why rememberLauncherForActivityResult creates them here and not on click.
 * The camera path keeps its target uri in saveable state between launch and result.
 */
package com.ixvebex.collections.core.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

/** Returns a lambda that opens the system photo picker; [onImagePicked] gets the chosen image. */
@Composable
fun rememberImagePickerLauncher(onImagePicked: (Uri) -> Unit): () -> Unit {
    // A cancelled pick returns a null uri, and it is ignored.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onImagePicked(uri)
    }
    // Keyed on launcher, so callers get the same lambda across recompositions.
    return remember(launcher) {
        { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    }
}

/** Starts the camera app, writing the photo to a temporary file under the cache's temp_camera_images/. */
class CameraCaptureHelper internal constructor(private val start: () -> Unit) {
    fun captureImage() = start()
}

/** Remembers a [CameraCaptureHelper]; [onImageCaptured] gets the photo's content uri. */
@Composable
fun rememberCameraCaptureHelper(onImageCaptured: (Uri) -> Unit): CameraCaptureHelper {
    val context = LocalContext.current
    // This is saveable because the activity may be recreated while the camera app is in front, and
    // the uri is still needed when the result arrives.
    var pendingUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = pendingUri
        // The uri is cleared before the check, so a finished capture never reuses it.
        pendingUri = null
        // saved is false when the camera returns without a photo, and then nothing is reported.
        if (saved && uri != null) onImageCaptured(uri)
    }
    return remember(context, launcher) {
        CameraCaptureHelper {
            // Uses the external cache when there is one, and the internal cache otherwise. mkdirs
            // does nothing when the folder already exists.
            val dir = File(context.externalCacheDir ?: context.cacheDir, "temp_camera_images").apply { mkdirs() }
            // A random name, so captures never overwrite each other.
            val file = File(dir, "${UUID.randomUUID()}.jpg")
            // The authority must match a FileProvider whose paths cover this folder, or
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // The uri is stored before launching, because TakePicture's result only reports
            // whether a photo was saved, not where.
            pendingUri = uri
            launcher.launch(uri)
        }
    }
}
