package com.ixvebex.collections.ui.items.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.Folder

/**
 * ComposableSingletonsFolderBreadcrumb holds composable lambdas that render FolderBreadcrumb-related UI with example data.
 *
 * @property homeIcon A composable that displays a Home icon with a theme-provided color
 * and `contentDescription = null`.
 * @property threeLevelPreview A preview Compose function that displays the FolderBreadcrumb component 
 * with a hierarchy of 3 levels: Electronics > Smartphones > Android Devices.
 * @property singleLevelPreview A preview Compose function that displays the FolderBreadcrumb component 
 * with a single level: Documents.
 */
object ComposableSingletonsFolderBreadcrumb {

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    @JvmField
    val homeIcon: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Filled.Home,
            contentDescription = null,
            tint               = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Each entry's third argument repeats the previous entry's id, and is null on the first, which
     * gives the three-level chain. The empty lambdas ignore clicks.
     */
    @JvmField
    val threeLevelPreview: @Composable () -> Unit = {
        val ts = 0L
        FolderBreadcrumb(
            listOf(
                Folder("1", "col1", null, "Electronics", "electronics", null, null, ts, "", ""),
                Folder("2", "col1", "1",  "Smartphones", "smartphones", null, null, ts, "", ""),
                Folder("3", "col1", "2",  "Android Devices", "android devices", null, null, ts, "", "")
            ),
            {},
            {}
        )
    }

    /**
     * A single entry with a null third argument shows the root-only case.
     */
    @JvmField
    val singleLevelPreview: @Composable () -> Unit = {
        val ts = 0L
        FolderBreadcrumb(
            listOf(
                Folder("1", "col1", null, "Documents", "documents", null, null, ts, "", "")
            ),
            {},
            {}
        )
    }
}
