/*
 * Holds the image source sheet's composable lambdas as fields of one object, so each lambda is
 * built once and the same instance is reused wherever it is passed. Two of them draw 24dp rounded
 * icons tinted with the theme's onSurface color. The third renders ImageSourceContent as a sample.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R

// Cached composable lambdas
internal object `ComposableSingletons$ImageSourceBottomSheetKt` {
    /**
     * The description is read through stringResource while composing, so it follows the current
     * configuration's strings.
     */
    internal val galleryIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PhotoLibrary,
            contentDescription = stringResource(R.string.attach_image_gallery),
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
    internal val cameraIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.CameraAlt,
            contentDescription = stringResource(R.string.attach_image_capture),
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
    /**
     * Passes a no-op lambda as the only argument, so interacting with this sample has no effect.
     */
    internal val contentPreview: @Composable () -> Unit = {
        ImageSourceContent({ })
    }
}
