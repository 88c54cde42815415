/*
 * Holds reusable composable lambdas for field cards: two previews that render FieldItemCard with
 * hand-built Field values, plus the drag handle and delete icons. Both previews pass
 * PreviewReorderableScope as the scope, so the card can be drawn outside a live reorderable list.
 * One preview shows an editable text field and the other a read-only number field.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

internal object ComposableSingletonsFieldItemCard {

    internal val textFieldCardPreview: @Composable () -> Unit = @Composable {
        // The Field is built positionally: id "1", collection "collection1", a FieldSpecs for a
        // text field with default attributes, then an empty string and the empty JSON object
        // string "{}".
        FieldItemCard(
            scope = PreviewReorderableScope,
            field = Field(
                "1",
                "collection1",
                FieldSpecs(
                    "Sample Field",
                    FieldTypeText,
                    FieldTypeText.Attr(),
                    "name",
                    true,
                    0L
                ),
                "",
                "{}"
            ),
            isReadOnly = false
        )
    }

    internal val numberFieldCardPreview: @Composable () -> Unit = @Composable {
        // Differs from the text preview in id, type, name, a false flag and 1L inside FieldSpecs,
        // and in isReadOnly = true, so the card's read-only state gets its own preview.
        FieldItemCard(
            scope = PreviewReorderableScope,
            field = Field(
                "2",
                "collection1",
                FieldSpecs(
                    "Number Field",
                    FieldTypeNumber,
                    FieldTypeNumber.Attr(),
                    "name",
                    false,
                    1L
                ),
                "",
                "{}"
            ),
            isReadOnly = true
        )
    }

    /**
     * Uses the outline color rather than onSurface, so the handle stays muted next to the card
     * content; its description comes from a string resource for accessibility.
     */
    internal val dragHandleIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.DragIndicator,
            contentDescription = stringResource(R.string.drag_handle),
            tint = MaterialTheme.colorScheme.outline
        )
    }

    /**
     * Shares the outline tint with the drag handle, so both card actions have the same visual
     * weight.
     */
    internal val deleteIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.RemoveCircleOutline,
            contentDescription = stringResource(R.string.action_delete),
            tint = MaterialTheme.colorScheme.outline
        )
    }
}
