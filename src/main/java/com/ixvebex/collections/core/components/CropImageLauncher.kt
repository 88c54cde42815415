/*
 * Registers an activity-result launcher and returns a lambda that opens CropImageActivity for a
 * given source URI. When the activity returns, the callback reads the cropped URI from the
 * "extra_output_uri" extra. It passes that URI to onImageCropped, or logs an app-state error if
 * the URI is absent. It must be called during composition, and the returned lambda is invoked
 * later, for example from a click.
 */
package com.ixvebex.collections.core.components

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.ui.crop.CropImageActivity

/**
 * Shared crop-launch helper. Returns a lambda that opens [CropImageActivity]
 * for the given source image URI.
 *
 * @param onImageCropped   Called with the URI of the cropped image once the
 *                         [CropImageActivity] round trip completes.
 */
@Composable
fun rememberCropImageLauncher(
    onImageCropped: (Uri) -> Unit
): (Uri) -> Unit {
    // Used both to build the crop intent and as a remember key.
    val context = LocalContext.current

    val cropLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // On API 33 and above the typed overload is used. Older versions use the deprecated
            // untyped call with a safe cast, so a non-Uri extra becomes null.
            val croppedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra(
                    "extra_output_uri",
                    Uri::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                result.data?.getParcelableExtra<Parcelable>("extra_output_uri") as? Uri
            }
            // Non-OK results such as a cancel are ignored silently. Only an OK result without a
            // URI is logged.
            if (croppedUri != null) {
                onImageCropped(croppedUri)
            } else {
                AppAnalytics.logAppStateError("CropImageLauncher - cropped uri is null")
            }
        }
    }

    // Keying on context and launcher keeps the returned lambda the same across recompositions
    // unless either one changes.
    return remember(context, cropLauncher) {
        { sourceUri: Uri ->
            cropLauncher.launch(CropImageActivity.createIntent(context, sourceUri))
        }
    }
}
