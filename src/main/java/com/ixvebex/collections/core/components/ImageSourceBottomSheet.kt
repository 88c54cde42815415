/*
 * Offers two image sources, gallery and camera, as tappable rows under a title.
 * ImageSourceBottomSheet places ImageSourceContent inside AppModalBottomSheet. ImageSourceContent
 * is public and takes only the selection callback, so it can also be used without the sheet. Each
 * row is drawn by the private ImageSourceRow.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/** Where a new image comes from. */
enum class ImageSourceOption { GALLERY, CAPTURE }

/** Bottom sheet asking for the image source; picking one reports it and closes the sheet. */
@Composable
fun ImageSourceBottomSheet(
    onDismiss: () -> Unit,
    onOptionSelected: (ImageSourceOption) -> Unit,
    sheetState: SheetState? = null,
) {
    AppModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // onDismiss runs before onOptionSelected, so the sheet's owner has already been told to
        // close by the time it starts the gallery or camera.
        ImageSourceContent { option ->
            onDismiss()
            onOptionSelected(option)
        }
    }
}

@Composable
fun ImageSourceContent(onOptionSelected: (ImageSourceOption) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        Text(
            text = stringResource(R.string.attach_image),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
        )
        // Gallery comes first, then camera. Each row only maps itself to its ImageSourceOption.
        ImageSourceRow(Icons.Rounded.PhotoLibrary, stringResource(R.string.attach_image_gallery)) {
            onOptionSelected(ImageSourceOption.GALLERY)
        }
        ImageSourceRow(Icons.Rounded.CameraAlt, stringResource(R.string.attach_image_capture)) {
            onOptionSelected(ImageSourceOption.CAPTURE)
        }
    }
}

@Composable
private fun ImageSourceRow(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row, edge to edge, answers taps.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 24.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so the label beside it is what gets read.
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurface)
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
    }
}
