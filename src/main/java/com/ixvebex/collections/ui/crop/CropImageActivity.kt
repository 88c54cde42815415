/*
 * Lets the user crop one image and returns the cropped image's Uri to the caller. onCreate reads
 * the input Uri and builds CropImageOptions from the stored aspect setting. It then hosts a
 * CropImageView whose listeners drive the rest of the flow. The Crop button starts an async crop,
 * and the completion listener hands the result to handleCropResult, which sets the result, deletes
 * the input file and finishes. The top-bar buttons and the listeners share isCropping and
 * cropViewState, and originalInputUri lets the back and load-failure paths clean up.
 */
package com.ixvebex.collections.ui.crop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CropLandscape
import androidx.compose.material.icons.filled.CropPortrait
import androidx.compose.material.icons.filled.Rotate90DegreesCw
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.settings.CropAspect
import com.ixvebex.collections.core.data.model.settings.cropAspectSpec
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.showToast
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * [ComponentActivity] wrapping the cropper's [CropImageView] in a Compose layout with flip, rotate
 * and Crop actions in the top bar.
 *
 * The crop aspect is read from the [CropAspect] setting and turned into [CropImageOptions] for the
 * native view, which is hosted via [AndroidView].
 *
 * Result contract (see [Companion.createIntent]): on success, sets `RESULT_OK` with the output [Uri]
 * under [EXTRA_OUTPUT_URI]; on failure, sets `RESULT_CANCELED` with no extras. The input
 * [EXTRA_INPUT_URI] [Uri] is deleted via [LocalImageRepository.cleanupTempFile] when the screen is
 * closed, when the image fails to load, and when cropping finishes.
 */
class CropImageActivity : ComponentActivity() {
    /**
     * Resolved lazily, so the DI lookup happens only the first time a cleanup or save needs the
     * repository.
     */
    private val localImageRepository: LocalImageRepository by lazy { DI.localImageRepository() }
    /**
     * Kept as a field so the back handler and the load-failure listener can delete the input. It
     * is null only when the extra is missing, and then the activity finishes before any content is
     * set.
     */
    private var originalInputUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Null when the caller did not put EXTRA_INPUT_URI, for example when it built the Intent
        // without createIntent.
        val inputUri = intent.getParcelableExtra<Uri>(EXTRA_INPUT_URI)
        originalInputUri = inputUri
        // The early return keeps setContent from running with no Uri. The caller gets
        // RESULT_CANCELED with no data and no UI is ever shown.
        if (inputUri == null) {
            AppAnalytics.logException("null_input_uri", RuntimeException("null_input_uri"))
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        setContent {
            AppTheme {
                val context = LocalContext.current
                val scope = rememberCoroutineScope()

                // While true, all four top-bar actions are disabled, so a second croppedImageAsync
                // cannot start mid-crop. It is cleared on load failure and at the end of
                // handleCropResult.
                val isCropping = remember { mutableStateOf(false) }
                // Filled in by the AndroidView factory so the top-bar buttons, which sit outside
                // AndroidView, can reach the view. Until then it is null and their ?. calls do
                // nothing.
                val cropViewState = remember { mutableStateOf<CropImageView?>(null) }

                val aspect by remember {
                    // runBlocking blocks the composing thread until the setting is read. The read
                    // happens once per remembered state, so later changes to the setting are not
                    // picked up while this screen is open.
                    mutableStateOf(runBlocking { DI.settings().get(cropAspectSpec) })
                }

                // Resolved here because stringResource is composable and cannot be called from the
                // listener callbacks that show the toast.
                val loadFailedMessage = stringResource(R.string.image_load_failed)
                val cropActionLabel = stringResource(R.string.action_crop)

                // Keyed on the aspect so the remembered options are rebuilt only when it changes.
                val cropOptions = remember(aspect.ordinal) {
                    CropImageOptions().apply {
                        // The ratio is locked for every aspect except FREE. FREE leaves
                        // aspectRatioX and aspectRatioY at the library defaults and lets the user
                        // drag any shape.
                        fixAspectRatio = aspect != CropAspect.FREE
                        when (aspect) {
                            CropAspect.FREE -> Unit
                            CropAspect.SQUARE -> {
                                aspectRatioX = 1
                                aspectRatioY = 1
                            }

                            CropAspect.PORTRAIT -> {
                                // X is width and Y is height, so with PORTRAIT a crop 1200 px wide
                                // is held at 1600 px tall.
                                aspectRatioX = 3
                                aspectRatioY = 4
                            }

                            CropAspect.LANDSCAPE -> {
                                aspectRatioX = 4
                                aspectRatioY = 3
                            }
                        }
                    }
                }

                // The back arrow deletes the input and finishes without calling setResult, so the
                // caller sees the default RESULT_CANCELED. The flip buttons toggle the view's flip
                // flags, so pressing one twice restores the image. Crop sets isCropping before
                // croppedImageAsync, and the result arrives later through the crop-complete
                // listener.
                Scaffold(
                    topBar = {
                        BasicTopAppBar(
                            title = "",
                            showNavigationIcon = true,
                            onNavigationClick = {
                                originalInputUri?.let(localImageRepository::cleanupTempFile)
                                finish()
                            },
                            actions = {
                                IconButton(
                                    onClick = {
                                        cropViewState.value?.let { view ->
                                            view.isFlippedHorizontally = !view.isFlippedHorizontally
                                        }
                                    },
                                    enabled = !isCropping.value,
                                    content = { Icon(Icons.Filled.CropPortrait, contentDescription = "Flip horizontal") },
                                )
                                IconButton(
                                    onClick = {
                                        cropViewState.value?.let { view ->
                                            view.isFlippedVertically = !view.isFlippedVertically
                                        }
                                    },
                                    enabled = !isCropping.value,
                                    content = { Icon(Icons.Filled.CropLandscape, contentDescription = "Flip vertical") },
                                )
                                IconButton(
                                    onClick = {
                                        cropViewState.value?.rotateImage(ROTATE_STEP_DEGREES)
                                    },
                                    enabled = !isCropping.value,
                                    content = { Icon(Icons.Filled.Rotate90DegreesCw, contentDescription = "Rotate right") },
                                )
                                TextButton(
                                    onClick = {
                                        isCropping.value = true
                                        cropViewState.value?.croppedImageAsync()
                                    },
                                    enabled = !isCropping.value,
                                ) {
                                    Text(cropActionLabel)
                                }
                            },
                        )
                    },
                ) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The factory runs once when the view is created. The update block runs
                        // after it and again on recompositions that read changed state, such as
                        // new cropOptions.
                        AndroidView(
                            modifier = Modifier.fillMaxSize(),
                            factory = { ctx ->
                                CropImageView(ctx).also { cv ->
                                    cropViewState.value = cv
                                    // Options are applied before the image is loaded, so the first
                                    // crop window already uses the configured aspect.
                                    cv.setImageCropOptions(cropOptions)

                                    // Fires once the crop view has finished decoding the input
                                    // URI (or failed to). A failure closes the screen without
                                    // waiting for the user to tap Crop.
                                    cv.setOnSetImageUriCompleteListener { _, _, error ->
                                        if (error != null) {
                                            // Only the failure case is handled. A successful load
                                            // just leaves the image on screen for the user to
                                            // edit.
                                            AppAnalytics.logException("crop_image_load_failed", error)
                                            isCropping.value = false
                                            context.showToast(loadFailedMessage)
                                            setResult(RESULT_CANCELED)
                                            // Uses the field rather than the captured inputUri.
                                            // Both hold the same Uri here, since the field is
                                            // assigned before setContent.
                                            originalInputUri?.let(localImageRepository::cleanupTempFile)
                                            finish()
                                        }
                                    }

                                    // Fires once cropped pixels (or a cancellation/error) are
                                    // ready. On success, report the output URI back to the caller;
                                    // on failure, log it and cancel the result.
                                    cv.setOnCropImageCompleteListener { _, result ->
                                        scope.launch { handleCropResult(result, isCropping, context, inputUri) }
                                    }

                                    // Decoding is asynchronous, which is why both listeners are
                                    // registered before this call. Otherwise an early completion
                                    // could go unhandled.
                                    cv.setImageUriAsync(inputUri)
                                }
                            },
                            update = { view ->
                                // Reload the source only if the view no longer holds the input URI,
                                // then re-apply the current options.
                                if (view.imageUri != inputUri) {
                                    // Compares by Uri equality. Re-applying options on every
                                    // update is how options rebuilt for a new aspect reach the
                                    // existing view.
                                    view.setImageUriAsync(inputUri)
                                }
                                view.setImageCropOptions(cropOptions)
                            },
                        )
                    }
                }
            }
        }
    }

    /**
     * Consumes a [CropImageView.CropResult] emitted by `setOnCropImageCompleteListener`.
     *
     * On success, prefers the [CropImageView.CropResult.uriContent] and falls back to persisting the
     * cropped [CropImageView.CropResult.bitmap] via [LocalImageRepository.saveCroppedImage] when
     * only a bitmap is available. On failure, logs [CropImageView.CropResult.error] and cancels the
     * result. Always: sets [isCropping] to false, deletes the [inputUri] scratch file, and
     * finishes the activity.
     */
    private suspend fun handleCropResult(
        result: CropImageView.CropResult,
        isCropping: MutableState<Boolean>,
        context: Context,
        inputUri: Uri,
    ) {
        // The catch covers anything thrown while saving the bitmap or reporting the result. The
        // closing steps sit after the try/catch, not in a finally, so they run only when one of
        // these blocks completes normally.
        try {
            if (!result.isSuccessful) {
                // When the library supplies no error, a synthetic exception is logged instead.
                // Each failed crop is therefore recorded exactly once under the same key.
                result.error?.let { AppAnalytics.logException("crop_save_failed", it) }
                    ?: AppAnalytics.logException(
                        "crop_save_failed",
                        RuntimeException("handleCropResult failed")
                    )
                context.showToast(context.getString(R.string.image_load_failed))
                setResult(RESULT_CANCELED)
            } else {
                // The library's Uri is preferred. Only when it is null is the bitmap converted and
                // saved through the repository. If both are null, outputUri is null and the else
                // branch below cancels.
                val outputUri = result.uriContent ?: result.bitmap?.let { it.asImageBitmap() }
                    ?.let { localImageRepository.saveCroppedImage(it) }

                if (outputUri != null) {
                    val resultIntent = Intent().apply {
                        putExtra(EXTRA_OUTPUT_URI, outputUri)
                    }
                    // The result Intent carries only the EXTRA_OUTPUT_URI extra, so callers must
                    // read the Uri from that key rather than from the Intent's data.
                    setResult(RESULT_OK, resultIntent)
                } else {
                    AppAnalytics.logException("crop_save_failed", RuntimeException("null_output_uri"))
                    context.showToast(context.getString(R.string.image_load_failed))
                    setResult(RESULT_CANCELED)
                }
            }
        } catch (e: Exception) {
            AppAnalytics.logException("crop_save_failed", e)
            context.showToast(context.getString(R.string.image_load_failed))
            setResult(RESULT_CANCELED)
        }
        // Runs on the scope from rememberCoroutineScope, so this Compose state is written from the
        // composition's coroutine context.
        isCropping.value = false
        // The input is deleted whatever the outcome. The output Uri is left alone, because the
        // caller still needs it.
        localImageRepository.cleanupTempFile(inputUri)
        finish()
    }

    companion object {
        /**
         * Public so callers can build the Intent themselves and read the returned Uri with the
         * same keys.
         */
        const val EXTRA_INPUT_URI = "extra_input_uri"
        const val EXTRA_OUTPUT_URI = "extra_output_uri"
        /**
         * Each Rotate tap adds 90 degrees, so four taps bring the image back to its starting
         * orientation.
         */
        private const val ROTATE_STEP_DEGREES = 90

        /**
         * Builds an explicit Intent for this activity with the input Uri attached. Callers should
         * start it for a result to receive EXTRA_OUTPUT_URI.
         */
        fun createIntent(from: Context, input: Uri): Intent {
            return Intent(from, CropImageActivity::class.java).apply {
                putExtra(EXTRA_INPUT_URI, input)
            }
        }
    }
}
