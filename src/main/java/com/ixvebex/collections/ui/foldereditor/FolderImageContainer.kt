/*
 * Renders a 180dp-tall folder image slot in one of three states: a freshly picked image, an
 * already stored image, or a dashed "add" placeholder. FolderImageContainer picks the state.
 * AddImageCard and FolderImageCard only draw it and report taps through the caller's callbacks.
 * Both image states send deletion to the same onImageDelete, so the caller decides which source to
 * clear. Stored paths become loadable URLs only through the caller's getImageUrl, and Coil's
 * AsyncImage loads them.
 */
package com.ixvebex.collections.ui.foldereditor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.usecases.items.PendingImage
import com.ixvebex.collections.core.theme.BlueGrey80

/**
 * The when order sets precedence: a PendingImage beats imagePath, so a new pick shows even when a
 * stored image exists. isUploading only reaches the placeholder, so the flag has no visible effect
 * once either image is non-null.
 */
@Composable
fun FolderImageContainer(
    image: PendingImage?,
    imagePath: String?,
    isUploading: Boolean,
    onImageAdd: () -> Unit,
    onImageDelete: () -> Unit,
    getImageUrl: (String) -> String,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxWidth()) {

        when {
            image != null -> {

                FolderImageCard(
                    imageUrl = image.uri.toString(),
                    onDelete = onImageDelete,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            imagePath != null -> {

                FolderImageCard(
                    imageUrl = getImageUrl(imagePath),
                    onDelete = onImageDelete,
                    storagePath = imagePath, modifier = Modifier.fillMaxWidth()
                )
            }

            else -> {

                AddImageCard(
                    onClick = onImageAdd,
                    isUploading = isUploading,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Clicks are disabled while isUploading is true, so taps during an upload do not fire onClick
 * again. The clip comes before clickable, so the ripple stays inside the 12dp rounded corners.
 */
@Composable
private fun AddImageCard(
    onClick: () -> Unit,
    isUploading: Boolean,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .height(180.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = !isUploading, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // These colors are read here in composition because MaterialTheme cannot be read inside
        // the DrawScope lambda. They are then used as remember keys, so the lambda is rebuilt when
        // the theme or upload state changes.
        val outlineColor = MaterialTheme.colorScheme.outline
        val disabledBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)

        // Dashed rounded border drawn around the placeholder
        val onDraw = remember(isUploading, disabledBorderColor, outlineColor) {
            // Pixel sizes are converted inside the lambda with the draw scope's density, so they
            // follow the current screen density.
            val drawFun: DrawScope.() -> Unit = {
                val strokeColor = if (isUploading) {
                    disabledBorderColor
                } else {
                    outlineColor.copy(alpha = 0.6f)
                }


                val borderRadius = 12.dp.toPx()
                val strokeWidth = 1.dp.toPx()
                val dashLength = 10.dp.toPx()
                val gapLength = 10.dp.toPx()


                val path = Path().apply {
                    // The rectangle is inset by half the stroke width because a stroke is centred
                    // on its path. For example, with a 300px-wide canvas and a 2px stroke, right
                    // becomes 299 and the outer stroke edge lands exactly on 300 instead of being
                    // half cut off.
                    addRoundRect(
                        RoundRect(
                            left = strokeWidth / 2,
                            top = strokeWidth / 2,
                            right = size.width - strokeWidth / 2,
                            bottom = size.height - strokeWidth / 2,
                            cornerRadius = CornerRadius(borderRadius)
                        )
                    )
                }


                drawPath(
                    path = path,
                    color = strokeColor,
                    style = Stroke(
                        width = strokeWidth,
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(dashLength, gapLength)
                        )
                    )
                )
            }
            drawFun
        }

        // The Canvas is declared before the Column, so the dashed border and the 10% BlueGrey80
        // tint sit underneath the icon and text.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .background(BlueGrey80.copy(alpha = 0.1f)),
            onDraw = onDraw
        )

        // While uploading, the add icon and prompt are swapped for a spinner and a status text.
        // Only this content and the border color change; the card size stays fixed.
        if (isUploading) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = stringResource(R.string.image_uploading),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )

            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = stringResource(R.string.add),
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = stringResource(R.string.attach_image),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,

                    )
            }
        }
    }
}

/**
 * ContentScale.Fit shows the whole image inside the 180dp box, so mismatched aspect ratios leave
 * empty bands. The clip and the border use the same 12dp shape, so their corners line up.
 */
@Composable
private fun FolderImageCard(
    imageUrl: String,
    onDelete: () -> Unit,
    storagePath: String? = null,
    modifier: Modifier = Modifier
) {

    Box(
        modifier = modifier.height(180.dp)
    ) {

        AsyncImage(
            model = imageUrl,
            contentDescription = stringResource(R.string.image),
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Fit

        )

        // Padding is applied before size, which places a 20dp tap target 19dp in from the
        // top-right corner. The semi-transparent surface background keeps the red close icon
        // visible over bright images.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(19.dp)
                .size(20.dp)
                .background(
                    MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                    RoundedCornerShape(14.dp)
                )
                .clickable { onDelete() },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.action_delete),
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }
    }
}
