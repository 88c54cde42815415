/*
 * Renders a fixed-width rounded thumbnail that shows either a Coil-loaded image or a placeholder
 * icon, and previews both cases. The caller's path is passed through getImageUrl to build the
 * model that AsyncImage loads.
 */
package com.ixvebex.collections.ui.item

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Rounded display for item images.
 * Shows an AsyncImage when an image is available, otherwise a placeholder icon.
 *
 * @param imagePath Image path, or null/empty if no image
 * @param getImageUrl Function mapping the image path to the model loaded by AsyncImage
 * @param size Display width in Dp
 * @param aspectRatio Width to height ratio
 */
@Composable
fun ItemThumbnail(
    imagePath: String?,
    getImageUrl: (String) -> String = { "" },
    modifier: Modifier = Modifier,
    size: Dp = 60.dp,
    aspectRatio: Float = 1f,
) {
    // Width comes from size and height from aspectRatio, so 80.dp with a ratio of 1.5 gives about
    // 80 by 53.3 dp. Clipping before background keeps the surface colour inside the 8.dp rounded
    // shape.
    Box(
        modifier = modifier
            .width(size)
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        // Both null and empty paths take the placeholder branch, so getImageUrl only ever receives
        // a non-empty path.
        if (!imagePath.isNullOrEmpty()) {
            // Repeats the Box's width, ratio and corner clip, and Crop fills that area by cutting
            // off whatever overflows the ratio.
            AsyncImage(
                model = getImageUrl(imagePath),
                contentDescription = stringResource(R.string.image),
                modifier = Modifier.width(size).aspectRatio(aspectRatio).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
        } else {
            // fillMaxSize takes the Box's derived size, and the 4.dp padding keeps the icon off
            // the rounded edges. The tint is onSurfaceVariant at 80% opacity.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.image_placeholder),
                contentDescription = stringResource(R.string.image),
                modifier = Modifier.fillMaxSize().padding(4.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f)
            )
        }
    }
}

/**
 * No getImageUrl is passed here, so the default mapper supplies the model and the path only
 * selects the image branch.
 */
@Preview(name = "Item Thumbnail with Image", apiLevel = 36)
@Composable
private fun ItemThumbnailWithImagePreview() {
    AppTheme {
        Row(
            modifier = Modifier
                .fillMaxWidth().padding(top = 40.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            ItemThumbnail(
                imagePath = "gallery/01/20260522104435_a3f1b2c3d4e5f6.webp",
                size = 80.dp
            )
        }
    }
}

/**
 * The empty path exercises the isNullOrEmpty check and shows the placeholder branch.
 */
@Preview(name = "Item Thumbnail - Placeholder", apiLevel = 36)
@Composable
private fun ItemThumbnailPlaceholderPreview() {
    AppTheme {
        Row(
            modifier = Modifier
                .fillMaxWidth().padding(top = 40.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            ItemThumbnail(
                imagePath = "",
                size = 80.dp
            )
        }
    }
}
