/*
 * Keeps composable lambdas for the folder picker as single shared values, so callers reuse them
 * instead of building new ones. One is a row-scoped button label whose text comes from string
 * resources. The other renders the picker content with three fixed sample folders and empty
 * callbacks.
 */
package com.ixvebex.collections.ui.folderpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Folder

/**
 * Each val in this object is created once, so every use gets the same lambda instance; the empty
 * timestamps and no-op callbacks keep the preview apart from real data and user actions.
 */
internal object ComposableSingletonsFolderPickerScreen {
    // Label of the "move" button
    internal val moveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.move))
    }

    // Preview of the folder picker with sample folders
    internal val folderPickerPreview: @Composable () -> Unit = {
        FolderPickerContent(
            listOf(
                Folder(
                    "folder1", "collection1", null, "Documents", "documents", "#FF5722",
                    createdAt = "", updatedAt = ""
                ),
                Folder(
                    "folder2", "collection1", null, "Photos", "photos", "#2196F3",
                    createdAt = "", updatedAt = ""
                ),
                Folder(
                    "folder3", "collection1", "folder1", "Work Files", "work files", "#4CAF50",
                    createdAt = "", updatedAt = ""
                )
            ),
            "folder2",
            setOf("folder1"),
            null,
            {},
            {},
            {},
            {}
        )
    }
}
