/*
 * Holds composable lambdas as fields of one object, so each is built once and the same instance
 * can be passed wherever a slot lambda is needed: check and close icons with localized
 * descriptions, a name label, empty-name error text, and a preview.
 */
package com.ixvebex.collections.ui.collectioneditor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

object ComposableSingletonsCollectionEditorScreen {
    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = stringResource(R.string.action_save),
        )
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.name),
        )
    }

    internal val emptyNameErrorText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.error_label_empty),
        )
    }

    /**
     * Tinted with the theme's onSurfaceVariant color, while the save icon keeps Icon's default
     * tint.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.action_delete),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Uses a default CollectionEditorUiState and callbacks that ignore their String, nullable
     * String and nullable Int arguments, so interacting with the preview changes nothing.
     */
    internal val collectionEditorPreview: @Composable () -> Unit = {
        CollectionEditorContent(
            CollectionEditorUiState(),
            { _: String -> },
            {},
            { _: String? -> },
            { _: Int? -> },
        )
    }
}
