/*
 * Shows a live back-camera preview, passes its frames to a BarcodeAnalyzer, and draws a dimmed
 * overlay with a clear square window, corner marks and a status caption on top. CameraXPreview
 * keeps one analyzer per supportedFormats list and closes it when it is replaced or leaves
 * composition. The camera view is keyed on that analyzer, so setupCamera runs again and rebinds
 * the camera whenever a new analyzer is built. setupCamera waits for the camera provider on the
 * main thread, then unbinds everything and binds the preview and analysis use cases to the
 * lifecycle owner. The overlay is computed only from the canvas size and does not depend on camera
 * state.
 */
package com.ixvebex.collections.ui.barcode

import android.content.Context
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.ixvebex.collections.R
import java.util.concurrent.Executors
import kotlin.math.min

@Composable
fun CameraXPreview(
    supportedFormats: List<String>,
    onBarcodeDetected: (String) -> Unit,
    isProcessing: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The camera is bound to this owner's lifecycle, so CameraX starts and stops it as the owner
    // moves through its states.
    val lifecycleOwner = LocalLifecycleOwner.current
    // This scope is cancelled when the composable leaves composition, which bounds any work the
    // analyzer launches in it.
    val coroutineScope = rememberCoroutineScope()
    val hapticFeedback = LocalHapticFeedback.current
        
    // The only key is supportedFormats, so onBarcodeDetected and hapticFeedback are captured when
    // the analyzer is created. A different callback passed on a later recomposition does not reach
    // the analyzer until the formats list changes.
    val barcodeAnalyzer = remember(supportedFormats) {
        BarcodeAnalyzer(supportedFormats, onBarcodeDetected, hapticFeedback, coroutineScope)
    }

    // The effect is keyed on the analyzer instance. When a new analyzer replaces the old one, or
    // the composable is removed, onDispose runs for the old instance and closes it.
    DisposableEffect(barcodeAnalyzer) {
        onDispose {
            barcodeAnalyzer.close()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Keyed on the analyzer, the view is recreated when a new analyzer is built, so the factory
        // runs again and rebinds the camera with the current analyzer instance.
        key(barcodeAnalyzer) {
            AndroidView(
                factory = { ctx ->
                    val previewView = PreviewView(ctx)
                    setupCamera(
                        context = ctx,
                        lifecycleOwner = lifecycleOwner,
                        previewView = previewView,
                        analyzer = barcodeAnalyzer
                    )
                    previewView
                },
                modifier = Modifier.fillMaxSize()
            )
        }

        // Scanner overlay
        ScannerOverlay(modifier = Modifier.fillMaxSize())

        // Instructions or Loading
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner appears only while isProcessing is true. The caption below swaps between
            // the processing and instructions strings on the same flag.
            if (isProcessing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }
            
            Text(
                text = if (isProcessing) 
                    stringResource(R.string.barcode_scanner_processing) 
                else 
                    stringResource(R.string.barcode_scanner_instructions),
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .background(
                        color = Color.Black.copy(alpha = 0.7f),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}

@Composable
private fun ScannerOverlay(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        drawScannerOverlay(this)
    }
}

/**
 * The square window is centred and takes 60% of the shorter side. For example, on a 1080x1920
 * canvas scannerSize is 648, left is (1080-648)/2 = 216 and top is (1920-648)/2 = 636, so the
 * window spans 216..864 horizontally and 636..1284 vertically.
 */
private fun drawScannerOverlay(drawScope: DrawScope) {
    with(drawScope) {
        val width = size.width
        val height = size.height
        val scannerSize = min(width, height) * 0.6f
        val scannerLeft = (width - scannerSize) / 2
        val scannerTop = (height - scannerSize) / 2
        // The dimming layer is painted first. The rounded square is then drawn with
        // BlendMode.Clear over this rect, which erases the dimming inside it so the preview shows
        // through.
        val scannerRect = Rect(
            scannerLeft,
            scannerTop,
            scannerLeft + scannerSize,
            scannerTop + scannerSize
        )

        // Draw semi-transparent overlay
        drawRect(
            color = Color.Black.copy(alpha = 0.5f),
            topLeft = Offset.Zero,
            size = Size(width, height)
        )

        // Clear scanner area (make it transparent)
        drawRoundRect(
            color = Color.Transparent,
            topLeft = Offset(scannerLeft, scannerTop),
            size = Size(scannerSize, scannerSize),
            cornerRadius = CornerRadius(16.dp.toPx()),
            blendMode = BlendMode.Clear
        )

        // Draw scanner corners
        val cornerLength = 24.dp.toPx()
        // Corner marks are straight strokes running along the rect's sharp edges. Because the
        // cleared window has a 16dp corner radius, the marks sit slightly outside its curved
        // corners.
        val cornerStroke = 3.dp.toPx()
        val cornerColor = Color.White

        // Top-left corner
        drawLine(
            color = cornerColor,
            start = scannerRect.topLeft,
            end = Offset(scannerRect.left + cornerLength, scannerRect.top),
            strokeWidth = cornerStroke
        )
        // Each corner has two arms of cornerLength that meet at the corner point: a horizontal
        // arm, then this vertical arm.
        drawLine(
            color = cornerColor,
            start = scannerRect.topLeft,
            end = Offset(scannerRect.left, scannerRect.top + cornerLength),
            strokeWidth = cornerStroke
        )

        // Top-right corner
        drawLine(
            color = cornerColor,
            start = Offset(scannerRect.right - cornerLength, scannerRect.top),
            end = scannerRect.topRight,
            strokeWidth = cornerStroke
        )
        drawLine(
            color = cornerColor,
            start = scannerRect.topRight,
            end = Offset(scannerRect.right, scannerRect.top + cornerLength),
            strokeWidth = cornerStroke
        )

        // Bottom-left corner
        drawLine(
            color = cornerColor,
            start = Offset(scannerRect.left, scannerRect.bottom - cornerLength),
            end = scannerRect.bottomLeft,
            strokeWidth = cornerStroke
        )
        drawLine(
            color = cornerColor,
            start = scannerRect.bottomLeft,
            end = Offset(scannerRect.left + cornerLength, scannerRect.bottom),
            strokeWidth = cornerStroke
        )

        // Bottom-right corner
        drawLine(
            color = cornerColor,
            start = Offset(scannerRect.right, scannerRect.bottom - cornerLength),
            end = scannerRect.bottomRight,
            strokeWidth = cornerStroke
        )
        // This arm runs horizontally from right minus cornerLength to the bottom-right point and
        // completes the last corner.
        drawLine(
            color = cornerColor,
            start = Offset(scannerRect.right - cornerLength, scannerRect.bottom),
            end = scannerRect.bottomRight,
            strokeWidth = cornerStroke
        )
    }
}

/**
 * With a null analyzer, the analysis use case is still bound but has no analyzer set, so frames
 * are not consumed by any barcode logic.
 */
private fun setupCamera(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    previewView: PreviewView,
    analyzer: BarcodeAnalyzer?
) {
    // getInstance returns a future. The provider is only used inside the listener, after the
    // future has completed.
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    
    // The listener runs on the main executor because CameraX requires bindToLifecycle to be called
    // on the main thread.
    cameraProviderFuture.addListener({
        try {
            // get() does not block here because the listener only fires once the future is done.
            // Later in this block, unbindAll removes use cases left from an earlier factory run,
            // so the re-keyed view does not collide with a previous binding.
            val cameraProvider = cameraProviderFuture.get()
            
            // Setup preview
            val preview = Preview.Builder()
                .build()
                .also {
                    // The preview draws into the PreviewView that the AndroidView factory returns.
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }
            
            // Setup image analysis
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            
            // Each bind creates a new single-thread executor, so analysis runs off the main thread
            // and one frame at a time. Under KEEP_ONLY_LATEST, frames that arrive while the
            // analyzer is busy are dropped, and only the newest is delivered next.
            analyzer?.let {
                imageAnalysis.setAnalyzer(
                    Executors.newSingleThreadExecutor(),
                    it
                )
            }
            
            // Select back camera
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            
            // Unbind any previously bound use cases
            cameraProvider.unbindAll()
            
            // Bind use cases to camera
            cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                preview,
                imageAnalysis
            )
        } catch (exc: Exception) {
            // Any failure, such as a selector that no camera matches or a binding error, is only
            // logged. The preview stays blank and the caller gets no callback.
            Log.e("CameraXPreview", "Failed to bind camera use cases", exc)
        }
    }, ContextCompat.getMainExecutor(context))
}
