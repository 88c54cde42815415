/*
 * Renders one image field as a label, a horizontal row of cards and an optional error line. The
 * row starts with a dashed add card, followed by one card for each media entry whose fieldId
 * matches the field. Nothing is remembered here: the caller supplies the media list, the upload
 * and error flags and the limit, and it receives intents through callbacks (add with the field id,
 * delete with the media id and path, limit reached). getImageUrl turns each stored path into the
 * model that AsyncImage loads, so the caller decides how paths resolve.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.theme.BlueGrey80

@Composable
fun ImageInputField(
    field: Field,
    itemMedia: List<ItemMedia> = emptyList(),
    onImageAdd: (fieldId: String) -> Unit = {},
    onImageDelete: (mediaId: String, filePath: String) -> Unit = { _, _ -> },
    getImageUrl: (path: String) -> String = { "" },
    isError: Boolean = false,
    errorMessage: String? = null,
    isUploading: Boolean = false,
    maxImages: Int = 5,
    onLimitReached: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Entries are matched on fieldId, so one shared itemMedia list for an item can feed several
    // image fields without mixing their pictures.
    val mediaForField = itemMedia.filter { it.fieldId == field.id }
    // With the default maxImages of 5, four images give true and five give false; a maxImages of
    // zero or less makes the add card unable to add anything.
    val canAddMore = mediaForField.size < maxImages

    Column(modifier = modifier) {
        // A required field gets an asterisk appended, so a label "Photos" is shown as "Photos*".
        val labelText =
            if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label

        Text(
            text = labelText,
            modifier = Modifier,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )

        LazyRow(
            modifier = Modifier.padding(top = 8.dp),
            contentPadding = PaddingValues(horizontal = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Add Image Button
            item {
                // The click splits three ways: room and idle calls onImageAdd, full calls
                // onLimitReached even while uploading, and room while uploading does nothing. This
                // check is what blocks input, because the card's clickable stays active whatever
                // isEnabled says.
                AddImageCard(
                    onClick = {
                        if (canAddMore && !isUploading) {
                            onImageAdd(field.id)
                        } else if (!canAddMore) {
                            onLimitReached()
                        }
                    },
                    isUploading = isUploading,
                    isError = isError,
                    isEnabled = canAddMore && !isUploading,
                )
            }

            // Existing Images
            items(mediaForField) { media ->
                FieldImageCard(
                    media = media,
                    onDelete = { onImageDelete(media.id, media.path) },
                    getImageUrl = getImageUrl,
                )
            }
        }

        // Error Message
        if (isError && errorMessage != null) {
            // Shown only when isError is set and a message exists; isError without a message still
            // turns the add card's border red.
            Text(
                text = errorMessage,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

@Composable
private fun AddImageCard(
    onClick: () -> Unit,
    isUploading: Boolean,
    isError: Boolean,
    isEnabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Theme colors are read here in composition because MaterialTheme lookups are composable and
    // cannot be made inside the Canvas draw lambda.
    val errorIndicatorColor = MaterialTheme.colorScheme.error
    val indicatorColor = MaterialTheme.colorScheme.outline
    val disabledColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)

    // The 10dp clip matches the corner radius the dashed border is drawn with, so the tinted
    // background and the border share the same outline.
    Box(
        modifier = modifier
            .size(120.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .background(BlueGrey80.copy(alpha = 0.1f)),
        ) {
            // Error wins over disabled, so a full field that is also in error shows the error
            // color; the normal outline is drawn at 60% alpha.
            val color = when {
                isError -> errorIndicatorColor
                !isEnabled -> disabledColor
                else -> indicatorColor.copy(alpha = 0.6f)
            }
            // Each dp size is converted with the current density, so at density 2 the corners
            // become 20px and each dash and each gap 20px.
            val cornerRadiusPx = 10.dp.toPx()
            val strokeWidthPx = 1.dp.toPx()
            val dashLengthPx = 10.dp.toPx()
            val gapLengthPx = 10.dp.toPx()
            val cornerRadius = CornerRadius(cornerRadiusPx)
            // Equal dash and gap lengths with phase 0 start the pattern with a dash at the start
            // of the rounded rectangle path.
            val pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLengthPx, gapLengthPx), 0f)

            // A stroke is centered on its path, so the rectangle is inset by half the stroke width
            // to keep the whole line inside the canvas; a 2px stroke gives a 1px inset on every
            // edge.
            val left = strokeWidthPx / 2
            val top = strokeWidthPx / 2
            val right = size.width - strokeWidthPx / 2
            val bottom = size.height - strokeWidthPx / 2

            val path = Path().apply {
                addRoundRect(RoundRect(left, top, right, bottom, cornerRadius))
            }

            drawPath(
                path = path,
                color = color,
                style = Stroke(width = strokeWidthPx, pathEffect = pathEffect),
            )
        }

        // While an upload runs, a spinner and a label replace the plus icon; the border keeps its
        // disabled or error color.
        if (isUploading) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(id = R.string.image_uploading),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // The icon tint follows isEnabled only, so in the error state the plus stays primary
            // while the border turns red.
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(id = R.string.add),
                tint = if (isEnabled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    disabledColor
                },
                modifier = Modifier.size(40.dp),
            )
        }
    }
}

@Composable
private fun FieldImageCard(
    media: ItemMedia,
    onDelete: () -> Unit,
    getImageUrl: (path: String) -> String,
    modifier: Modifier = Modifier,
) {
    // Content is aligned top-start by default; the delete button overrides this with its own
    // TopEnd alignment.
    Box(
        modifier = modifier.size(120.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Fit scales the whole picture into the 120dp square without cropping, so wide or tall
        // images leave empty bands inside the rounded border.
        AsyncImage(
            model = getImageUrl(media.path),
            contentDescription = stringResource(id = R.string.image),
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .size(120.dp)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline,
                    RoundedCornerShape(8.dp),
                ),
        )

        // Padding is applied before size, so the 24dp button sits 4dp in from the image's
        // top-right corner.
        IconButton(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(24.dp),
            onClick = onDelete,
        ) {
            // The 16dp glyph is tinted with the error color to mark the button as a delete action.
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.action_delete),
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun ImageInputFieldPreview() {
    AppTheme {
    }
}
