package com.ixvebex.collections.ui.barcode

import android.util.Log
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.ixvebex.collections.core.validation.BarcodeSanitizer
import com.ixvebex.collections.core.validation.SanitizeMode
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ML Kit-based barcode analyzer.
 *
 * - Throttles frames to at most one per throttleIntervalMs
 * - Processes only one frame at a time
 * - Sanitizes detected values before reporting the first valid one
 */
class BarcodeAnalyzer(
    supportedFormats: List<String>,
    private val onBarcodeDetected: (String) -> Unit,
    private val hapticFeedback: HapticFeedback? = null,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    private val throttleIntervalMs: Long = 100L,  // Process at most every 100ms by default
) : ImageAnalysis.Analyzer {

    private val scanner: BarcodeScanner
    private val isProcessing = AtomicBoolean(false)
    private var lastProcessedTime = 0L

    companion object {
        private const val TAG = "BarcodeAnalyzer"

        /**
         * Returns null for unknown names, which the init block then drops.
         */
        private fun mapFormatToMLKit(format: String): Int? {
            return when (format) {
                "AZTEC" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_AZTEC
                "CODABAR" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_CODABAR
                "CODE_39" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_CODE_39
                "CODE_93" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_CODE_93
                "CODE_128" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_CODE_128
                "DATA_MATRIX" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_DATA_MATRIX
                "PDF417" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_PDF417
                "QR_CODE" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_QR_CODE
                "EAN_8" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_EAN_8
                "EAN_13" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_EAN_13
                "ITF" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_ITF
                "UPC_A" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_UPC_A
                "UPC_E" -> com.google.mlkit.vision.barcode.common.Barcode.FORMAT_UPC_E
                else -> null
            }
        }
    }

    init {
        // Map supported formats to ML Kit barcode formats
        val mlKitFormats = supportedFormats.mapNotNull { format ->
            mapFormatToMLKit(format)
        }.toIntArray()

        // Unrecognized names are dropped, so an empty list or one with no known names scans every
        // format rather than none.
        val options = if (mlKitFormats.isNotEmpty()) {
            // The builder takes one required format plus varargs, so [QR_CODE, EAN_13, UPC_A]
            // becomes QR_CODE followed by EAN_13 and UPC_A.
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(mlKitFormats.first(), *mlKitFormats.drop(1).toIntArray())
                .build()
        } else {
            // Fallback to all formats
            BarcodeScannerOptions.Builder().build()
        }

        scanner = BarcodeScanning.getClient(options)
    }

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        // Skip processing if already processing
        if (isProcessing.get()) {
            // Every early exit must close the frame, or CameraX stops delivering new ones to this
            // analyzer.
            imageProxy.close()
            return
        }

        // Throttle processing to throttleIntervalMs intervals
        val currentTime = System.currentTimeMillis()
        // With the 100 ms default and a last accepted frame at 1000, a frame at 1050 is dropped
        // and one at 1100 is processed. The starting value of 0 lets the first frame through.
        if (currentTime - lastProcessedTime < throttleIntervalMs) {
            imageProxy.close()
            return
        }

        isProcessing.set(true)
        // Only accepted frames move the throttle window; dropped frames do not push it forward.
        lastProcessedTime = currentTime

        // Convert ImageProxy to InputImage for ML Kit
        val mediaImage = imageProxy.image
        // A frame without a backing image still has to clear the flag and be closed, so the next
        // frame can be processed.
        if (mediaImage != null) {
            val inputImage = InputImage.fromMediaImage(
                mediaImage,
                imageProxy.imageInfo.rotationDegrees
            )

            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    // Since supported formats are pre-configured in scanner options,
                    // any barcode returned is already in the configured formats list.
                    // No additional format filtering needed.

                    // Get the first valid barcode and apply sanitization
                    val firstValidBarcode = barcodes.mapNotNull { barcode ->
                        // Get the raw barcode value from ML Kit
                        val rawValue = barcode.rawValue ?: return@mapNotNull null

                        // Skip empty barcodes immediately
                        if (rawValue.isBlank()) return@mapNotNull null

                        // Apply intelligent sanitization
                        val sanitized = BarcodeSanitizer.sanitize(rawValue, SanitizeMode.SMART)

                        // Only return valid (non-empty) sanitized values
                        if (sanitized.isNotEmpty()) sanitized else null
                    }.firstOrNull()

                    // Only the first non-blank sanitized value in a frame is reported. A frame
                    // with none triggers no callback or haptic.
                    if (firstValidBarcode != null) {
                        // Run callback and haptic feedback on the coroutine scope
                        coroutineScope.launch {
                            // Failures in the haptic call or the callback are logged here instead
                            // of escaping the launched coroutine into the scope.
                            try {
                                // Apply success haptic feedback
                                hapticFeedback?.performHapticFeedback(HapticFeedbackType.TextHandleMove)

                                // Nothing here suppresses repeats, so a code that stays in view is
                                // reported again on later processed frames.
                                onBarcodeDetected(firstValidBarcode)
                            } catch (e: Exception) {
                                Log.e(TAG, "Error in onBarcodeDetected callback", e)
                            }
                        }
                    }
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "ML Kit barcode scanning failed", e)
                }
                .addOnCompleteListener {
                    // Runs after either success or failure, so the flag is always cleared and the
                    // frame always released; without it, every later frame would be dropped by the
                    // busy check.
                    isProcessing.set(false)
                    imageProxy.close()
                }
        } else {
            isProcessing.set(false)
            imageProxy.close()
        }
    }

    /**
     * Clean up resources when done.
     */
    fun close() {
        scanner.close()
    }
}
