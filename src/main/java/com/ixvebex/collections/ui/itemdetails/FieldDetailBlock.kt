package com.ixvebex.collections.ui.itemdetails

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.ColoredTextChip
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.utils.copyToClipboard
import com.ixvebex.collections.core.utils.openUrlInBrowser
import com.ixvebex.collections.ui.components.StarRatingDisplay

/**
 * Displays a single field name-value pair, optimized for a detail view layout.
 *
 * This component provides a clean, borderless, and divided view suitable for use as part
 * of a structured list in a details screen. Key features include:
 * - **Type-Specific Display:** Adapts its value presentation to the field type (e.g., `StarRatingDisplay` for ratings, `ColoredTextChip` for colors/dropdowns).
 * - **Expandability:** Long values display a "More/Less" text to toggle visibility.
 * - **Clipboard Integration:** Long-clicking the value block copies the raw `displayValue` to the clipboard.
 * - **Hyperlinks:** Hyperlink fields show their value as a clickable link that opens the URL in a browser.
 * - **Quantity Warning:** Quantity fields show their value in the error color when the item's quantity is below its minimum.
 * - **Divider:** Includes a thin divider at the bottom, suitable for use in a list container.
 *
 * @param fieldValue The [FieldValue] model instance containing metadata.
 * @param displayValue The pre-formatted string representation of the field's value.
 * @param item The [Item] the field belongs to, used for the quantity warning.
 * @param modifier The optional **Modifier** applied to the root container. This modifier is applied *before* the `fillMaxWidth`.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FieldDetailBlock(
    fieldValue: FieldValue,
    displayValue: String,
    item: Item?,
    modifier: Modifier = Modifier,
) {
    // Keyed on displayValue, so a new value starts collapsed again and is measured afresh.
    var isExpanded by remember(displayValue) { mutableStateOf(false) }
    // Set only from the text layout of plain text fields. Other types use the length check further
    // down.
    var canExpand by remember(displayValue) { mutableStateOf(false) }

    val context = LocalContext.current
    // The strings are resolved here because stringResource is composable and cannot be called
    // inside the click lambdas.
    val copiedMessage = stringResource(R.string.field_copied_to_clipboard)
    val errorMessage = stringResource(R.string.error_generic)

    val accessibilityText = stringResource(
        R.string.field_detail_content_description,
        fieldValue.fieldLabel,
        displayValue,
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // Merging descendants makes screen readers announce the label and value as one
                // node with this description.
                contentDescription = accessibilityText
            },
    ) {
        // 1. Content Block (Label and Value/Chip)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = { context.copyToClipboard(displayValue, copiedMessage) },
                    onClick = {
                        if (fieldValue.fieldType == FieldTypeHyperlink) {
                            // Only hyperlink fields react to a single click. For every type, a
                            // long click still copies displayValue.
                            context.openUrlInBrowser(
                                url = displayValue,
                                errorMessage = errorMessage,
                            )
                        }
                    },
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .animateContentSize(),
        ) {

            // Field Label
            Text(
                text = fieldValue.fieldLabel,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 4.dp),
            )

            // Field Value
            if (fieldValue.fieldType == FieldTypeColor) {
                // The chip colour comes from the raw valueText, read as a hex string, while the
                // formatted displayValue is shown as text.
                ColoredTextChip(colorHex = fieldValue.valueText,
                    displayValue = displayValue,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 3,
                    style = MaterialTheme.typography.bodyLarge,
                    fallbackContent = {
                        Text(
                            text = displayValue,
                            style = MaterialTheme.typography.bodyLarge,
                            maxLines = if (isExpanded) Int.MAX_VALUE else 3,
                            overflow = TextOverflow.Ellipsis,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    })
            } else if (fieldValue.fieldType == FieldTypeDropDown && fieldValue.optionColor != null) {
                // Dropdown options without a colour fall through to the plain text branch.
                ColoredTextChip(
                    colorHex = fieldValue.optionColor,
                    displayValue = displayValue,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 3,
                    style = MaterialTheme.typography.bodyLarge,
                )
            } else if (fieldValue.fieldType == FieldTypeRating) {
                // Stars are drawn from valueNumber, not from the formatted string.
                StarRatingDisplay(rating = fieldValue.valueNumber, size = 20.dp)
            } else if (fieldValue.fieldType == FieldTypeHyperlink) {
                Text(
                    text = displayValue,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                // Check for Quantity warning
                val textColor = if (
                    fieldValue.systemKey == SystemKey.Quantity.value &&
                    item?.isQuantityBelowMinimum() == true
                ) {
                    // Error colour applies only to the Quantity system field, and only when an
                    // item is present and below its minimum. A null item keeps the normal colour.
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurface
                }

                Text(
                    text = displayValue,
                    style = MaterialTheme.typography.bodyLarge,
                    color = textColor,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 3,
                    overflow = TextOverflow.Ellipsis,
                    onTextLayout = { textLayoutResult ->
                        if (!isExpanded && fieldValue.fieldType == FieldTypeText) {
                            // This is only updated while collapsed. Once expanded, maxLines is
                            // unlimited, so the layout cannot report clipping, and the earlier
                            // result is kept.
                            canExpand =
                                textLayoutResult.hasVisualOverflow || textLayoutResult.lineCount > 3
                        }
                    },
                )
            }

            // Expandability chip/Text
            val longTextCheck = displayValue.lines().size > 3 || displayValue.length > 200
            // Text fields rely on the measured layout. Other types use a rough check: more than 3
            // lines or over 200 characters. For example, "a\nb\nc\nd" gives 4 lines and shows the
            // toggle, while "a\nb\nc" does not.
            val showExpandButton = if (fieldValue.fieldType == FieldTypeText) {
                // Including isExpanded keeps the "Less" toggle visible after expanding, since
                // canExpand stops updating then.
                canExpand || isExpanded
            } else {
                // Hyperlinks are always one ellipsized line, so they never offer expansion.
                longTextCheck && fieldValue.fieldType != FieldTypeHyperlink
            }

            if (showExpandButton) {
                Text(
                    text = stringResource(if (isExpanded) R.string.field_less else R.string.more),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .align(Alignment.End)
                        .clickable {
                            // Because the toggle sits inside animateContentSize, the height change
                            // between 3 lines and full text is animated.
                            isExpanded = !isExpanded
                        }
                        .padding(top = 4.dp),
                )
            }
        }

        // 2. Divider
        Divider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.surfaceVariant,
        )
    }
}
