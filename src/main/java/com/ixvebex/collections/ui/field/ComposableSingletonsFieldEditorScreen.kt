/*
 * Keeps fixed composable lambdas for the field editor in one object. These are a preview that
 * builds a sample field state and renders the settings content with it, the label text, and the
 * save check icon. Each lambda is created once, when the object is initialized, and is then read
 * by reference.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import kotlin.collections.emptyList

/**
 * Hosts compose lambdas so that the same instances are reused across recompositions.
 */
internal object ComposableSingletonsFieldEditorScreen {

    internal val fieldSettingsPreview: @Composable () -> Unit = @Composable {
        // The state is built from positional literals with FieldEditMode.NEW, FieldTypeText and an
        // empty list, so the preview depends on no loaded data.
        val uiState = FieldEditUiState(
            "Sample Field",
            FieldTypeText,
            FieldTypeText.Attr(false, "Default value", false),
            true,
            FieldEditMode.NEW,
            false,
            null,
            false,
            emptyList()
        )
        // Every callback is an empty lambda, so interactions in the preview change nothing; the
        // name and the two ids are fixed literals passed alongside the state.
        FieldSettingsContent(
            "Sample Field",
            "field123",
            "collection123",
            uiState,
            true,
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {}
        )
    }

    internal val labelText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.label))
    }

    /**
     * The tint is read from MaterialTheme at composition, so the icon follows the surrounding
     * color scheme.
     */
    internal val saveIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Check,
            contentDescription = stringResource(R.string.action_save),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
