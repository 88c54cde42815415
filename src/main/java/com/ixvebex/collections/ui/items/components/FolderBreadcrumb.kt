/*
 * Draws a fixed-height bar with a home button followed by one chevron and one clickable name per
 * folder in breadcrumbPath, in list order, inside a horizontally scrolling row. Taps go straight
 * to the two callbacks, so the caller owns navigation and must pass a new path for the bar to
 * change. Whenever the number of folders changes, an effect waits briefly and then animates the
 * row toward its end so the deepest crumb comes into view. Two previews render a long path and a
 * short path.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.theme.AppTheme
import kotlinx.coroutines.delay

/**
 * Stateless apart from the scroll state; every folder id in breadcrumbPath must be unique, because
 * the ids are used as LazyRow item keys and duplicate keys are rejected at runtime.
 */
@Composable
fun FolderBreadcrumb(
    breadcrumbPath: List<Folder>,
    onNavigateToRoot: () -> Unit,
    onBreadcrumbClick: (Folder) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved here because the semantics block is not a composable context and cannot call
    // stringResource itself.
    val homeContentDescription = stringResource(R.string.home)
    val lazyListState = rememberLazyListState()

    Surface(modifier = modifier
        .fillMaxWidth()
        .height(40.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onNavigateToRoot, modifier = Modifier.semantics {
                contentDescription = homeContentDescription
            }) {
                Icon(
                    imageVector = Icons.Filled.Home,
                    contentDescription = null, // parent has the description
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // weight(1f) gives the crumbs all width left after the home button, so a long path
            // scrolls inside this row instead of pushing the bar wider.
            LazyRow(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 4.dp),
                state = lazyListState,
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The chevron is emitted before every crumb, including the first, so it also
                // separates the first folder from the home icon.
                items(breadcrumbPath, key = { it.id }) { folder ->
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.padding(horizontal = 2.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    TextButton(
                        onClick = { onBreadcrumbClick(folder) },
                    ) {
                        Text(
                            text = folder.name,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            // Keyed on size only: going from 3 to 4 folders restarts the effect and scrolls, but
            // replacing the path with a different one of the same length does not.
            LaunchedEffect(breadcrumbPath.size) {
                // Short delay so the LazyRow can compose the new items before scrolling to the end
                delay(100)
                // With an empty path only the home button is shown, so there is nothing to scroll
                // to.
                if (breadcrumbPath.isNotEmpty()) {
                    lazyListState.animateScrollToItem(breadcrumbPath.size)
                }
            }
        }
    }
}

/** Preview folder built from numeric ids, as the previews below list them. */
private fun Folder(id: Int, name: String, parentId: Int) =
    Folder(id.toString(), "preview", parentId.toString(), name, name.lowercase(), null, createdAt = "", updatedAt = "")

/**
 * Seven folders, each parentId pointing at the previous id, are enough to overflow the bar and
 * exercise scrolling.
 */
@Preview(showBackground = true)
@Composable
private fun FolderBreadcrumbPreview() {
    val longPath = listOf(
        Folder(2, "Rock", 1),
        Folder(3, "Led Zeppelin", 2),
        Folder(4, "IV Album", 3),
        Folder(5, "Folder A", 4),
        Folder(6, "Folder B", 5),
        Folder(7, "Folder C", 6),
        Folder(8, "Folder D", 7)
    )
    AppTheme {
        FolderBreadcrumb(
            breadcrumbPath = longPath,
            onNavigateToRoot = {},
            onBreadcrumbClick = {}
        )
    }
}

// Preview with a short path to check the initial alignment
@Preview(showBackground = true, name = "Short Path")
@Composable
private fun FolderBreadcrumbShortPreview() {
    // Two folders fit without scrolling, showing the crumbs starting right after the home button.
    val shortPath = listOf(
        Folder(2, "Rock", 1),
        Folder(3, "Led Zeppelin", 2)
    )
    AppTheme {
        FolderBreadcrumb(
            breadcrumbPath = shortPath,
            onNavigateToRoot = {},
            onBreadcrumbClick = {}
        )
    }
}
