package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import coil3.compose.AsyncImage

/**
 * ZoomableImage composable — A pinch-to-zoom, pan, double-tap-to-zoom/reset image viewer.
 *
 * Uses Coil to load the image and applies a graphicsLayer for smooth, hardware-accelerated
 * scaling and translation. Pinch/pan gestures are processed per gesture with awaitEachGesture,
 * taps with detectTapGestures, with offset clamped to prevent panning beyond image bounds.
 *
 * @param model The image model (URL string, file, etc.) handled by Coil.
 * @param contentDescription Accessibility description for the image.
 * @param modifier Modifier to apply to the container Box (typically fillMaxSize).
 * @param contentScale ContentScale to apply (default Fit).
 * @param minScale Minimum zoom level allowed (e.g., 1.0 = no zoom beyond fit).
 * @param maxScale Maximum zoom level allowed (e.g., 5.0 = 5x zoom).
 * @param onImageClick Callback invoked when the image is tapped while not zoomed (useful to hide overlays like top bars).
 */
@Composable
fun ZoomableImage(
    model: Any?,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    minScale: Float = 1f,
    maxScale: Float = 5f,
    onImageClick: () -> Unit = {}
) {
    var userScale by remember { mutableFloatStateOf(minScale) }
    var userOffset by remember { mutableStateOf(Offset.Zero) }
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    // Clipping keeps the scaled and translated image from drawing outside this container.
    val clipToBounds = modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.surface)
        .clipToBounds()

    Box(
        modifier = clipToBounds,
        contentAlignment = Alignment.Center
    ) {
        val animatedModifier = Modifier
            .fillMaxSize()
            .graphicsLayer(
                scaleX = userScale,
                scaleY = userScale,
                translationX = userOffset.x,
                translationY = userOffset.y
            )
            .onSizeChanged { intSize -> containerSize = intSize }

        // Handle transform (pinch/pan) gestures
        val transformHandler = remember(minScale, maxScale) {
            PointerInputEventHandler {
                // Use awaitEachGesture for per-gesture processing
                awaitEachGesture {
                    // Wait for the first pointer down
                    awaitFirstDown(requireUnconsumed = false)

                    do {
                        val event = awaitPointerEvent()

                        // Process two or more pointers for pinch
                        val changes = event.changes
                        if (changes.size >= 2) {
                            val zoom = event.calculateZoom()
                            val pan = event.calculatePan()

                            // The offset is clamped against the new scale because the allowed pan
                            // range shrinks as the scale drops. Returning to minScale recentres
                            // the image.
                            val newScale = (userScale * zoom).coerceIn(minScale, maxScale)

                            // Pan with the gesture while zoomed, reset at minimum scale
                            val newOffset = if (newScale > minScale) {
                                clampOffset(userOffset + pan, newScale, containerSize)
                            } else {
                                Offset.Zero
                            }

                            userScale = newScale
                            userOffset = newOffset

                            // Consume all events to stop propagation
                            changes.forEach { it.consume() }
                        } else if (changes.size == 1 && userScale > minScale) {
                            // Single-finger pan when zoomed
                            val pan = event.calculatePan()
                            userOffset = clampOffset(userOffset + pan, userScale, containerSize)
                            // Single-finger moves are consumed only while zoomed, so at minScale
                            // they pass on to parents such as a pager.
                            changes.forEach { it.consume() }
                        }
                        // Continue processing while pointers are pressed
                        // When the loop exits, awaitEachGesture waits for the next gesture
                    } while (changes.any { it.pressed })
                }
            }
        }

        // Double-tap to zoom/reset, single tap for onImageClick
        val tapHandler = remember(minScale, maxScale, onImageClick) {
            PointerInputEventHandler {
                detectTapGestures(
                    onDoubleTap = { tapOffset ->
                        val newScale = if (userScale > minScale) minScale else (maxScale * 0.5f).coerceAtLeast(minScale * 2f)
                        val zoomChange = newScale / userScale

                        // Zoom around tapOffset
                        val containerCenter = Offset(containerSize.width / 2f, containerSize.height / 2f)
                        val newOffset = if (newScale == minScale) {
                            Offset.Zero
                        } else {
                            // graphicsLayer scales about the centre, so shifting by the tap's
                            // distance from the centre times (zoomChange - 1) keeps the tapped
                            // point under the finger. A tap 100 px right of centre going from 1 to
                            // 2.5 shifts by 150, giving an x offset of -150.
                            val deltaFromCenter = tapOffset - containerCenter
                            val offsetDelta = deltaFromCenter * (zoomChange - 1f)
                            clampOffset(userOffset - offsetDelta, newScale, containerSize)
                        }

                        userScale = newScale
                        userOffset = newOffset
                    },
                    onTap = {
                        if (kotlin.math.abs(userScale - minScale) < 0.01f) {
                            onImageClick()
                        }
                    }
                )
            }
        }

        // Apply pointer input modifiers
        val imageModifier = animatedModifier
            .pointerInput(Unit, transformHandler)
            .pointerInput(Unit, tapHandler)
            .pointerInput(containerSize, remember {
                PointerInputEventHandler {
                    // track size changes for layout
                    containerSize = this@PointerInputEventHandler.size
                }
            })

        AsyncImage(
            model = model,
            contentDescription = contentDescription,
            modifier = imageModifier,
            contentScale = contentScale
        )
    }
}

/**
 * Clamp the offset so the scaled image remains within reasonable bounds.
 */
private fun clampOffset(offset: Offset, scale: Float, containerSize: IntSize): Offset {
    // Scaling about the centre grows each side by (scale - 1) / 2 of the container, so a width of
    // 1000 at scale 3 allows x offsets in -1000..1000. At scale 1 or with an unmeasured size of
    // zero the range is 0, so the offset is pinned to zero. The scale must be at least 1,
    // otherwise -maxX exceeds maxX and coerceIn throws.
    val maxX = (containerSize.width * (scale - 1)) / 2f
    val maxY = (containerSize.height * (scale - 1)) / 2f

    val clampedX = offset.x.coerceIn(-maxX, maxX)
    val clampedY = offset.y.coerceIn(-maxY, maxY)

    return Offset(clampedX, clampedY)
}
