package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.data.model.Folder

/**
 * A folder of the collection: its image (or a folder icon in the folder's colour), name and item
 * count. A row in the list view, a tile in the grid view. Long press opens the folder's menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FolderCard(
    folder: Folder,
    itemCount: Long,
    isGridView: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    getImageUrl: (String) -> String?,
) {
    val background = if (isSelected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface
    val modifier = Modifier
        .background(background)
        .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    val image: @Composable (Modifier) -> Unit = { imageModifier ->
        Box(imageModifier.clip(RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
            val imagePath = folder.imagePath
            if (!imagePath.isNullOrEmpty()) {
                AsyncImage(model = getImageUrl(imagePath), contentDescription = folder.name, contentScale = ContentScale.Crop)
            } else {
                Icon(
                    imageVector = Icons.Rounded.Folder,
                    contentDescription = null,
                    tint = parseColor(folder.color) ?: MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(if (isGridView) 48.dp else 32.dp),
                )
            }
        }
    }
    if (isGridView) {
        Column(modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            image(Modifier.fillMaxWidth().aspectRatio(1f))
            Text(folder.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(itemCount.toString(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else {
        Row(
            modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            image(Modifier.size(40.dp))
            Text(folder.name, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text(itemCount.toString(), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A folder tile in the grid view. */
@Composable
fun FolderGridCard(
    folder: Folder,
    itemCount: Long,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    getImageUrl: (String) -> String?,
) = FolderCard(folder, itemCount, isGridView = true, isSelected, onClick, onLongClick, getImageUrl)
