/*
 * Builds a scrollable panel for choosing a field to add. It shows a header and a button for a
 * custom field, then a second header over a rounded card that lists suggested field specs.
 * QuickActionsSection only forwards its arguments to QuickActionsSectionContent, which holds the
 * layout and is internal, so the preview can feed it directly. Clicks leave through the two
 * callbacks, and the only state held here is the remembered per-row click lambdas.
 */
package com.ixvebex.collections.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Public entry point that renames suggestions to quickFields and passes every argument through
 * unchanged.
 */
@Composable
fun QuickActionsSection(
    suggestions: List<FieldSpecs>,
    onQuickFieldClick: (FieldSpecs) -> Unit,
    onCustomFieldClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    QuickActionsSectionContent(
        quickFields = suggestions,
        onQuickFieldClick = onQuickFieldClick,
        onCustomFieldClick = onCustomFieldClick,
        modifier = modifier
    )
}

@Composable
internal fun QuickActionsSectionContent(
    quickFields: List<FieldSpecs>,
    onQuickFieldClick: (FieldSpecs) -> Unit,
    onCustomFieldClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first and fillMaxSize is chained after it, so the list fills
    // whatever space those earlier modifiers leave.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp)
    ) {
        item {
            StandardStaticCardHeader(
                titleRes = R.string.add_custom_field_header
            )
        }

        item {
            AddCustomFieldButton(onClick = onCustomFieldClick)
        }
        item {
            Spacer(modifier = Modifier.height(8.dp))
        }

        item {
            StandardStaticCardHeader(
                titleRes = R.string.suggested_fields)
        }

        // All suggestions sit inside this one lazy item, so the card and all of its rows are
        // composed together rather than one by one as they scroll into view; a long suggestion
        // list is composed in full.
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                tonalElevation = 1.dp
            ) {
                // An empty quickFields still draws the card, just with no rows and no dividers.
                Column {
                    quickFields.forEachIndexed { index, spec ->
                        val onClick = remember(onQuickFieldClick, spec) {
                            { onQuickFieldClick(spec) }
                        }
                        // The click lambda is remembered with spec and onQuickFieldClick as keys,
                        // so QuickFieldItem gets the same instance across recompositions unless
                        // one of those changes.
                        QuickFieldItem(spec = spec, onClick = onClick)

                        // Divider between items (but not after last item)
                        if (index < quickFields.lastIndex) {
                            // With three specs lastIndex is 2, so dividers follow indices 0 and 1
                            // only, and a single spec gets none.
                            HorizontalDivider(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                thickness = 0.5.dp,
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                            )
                        }
                    }
                }
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
// PREVIEW SECTION
// ═══════════════════════════════════════════════════════════════════════════════

@Preview(
    name = "1. Field Suggestions - List of all FieldTypes",
    showBackground = true,
    group = "Command List",
    widthDp = 400,
    heightDp = 800
)
@Composable
private fun FieldSuggestionsSectionPreview() {
    // Makes one suggestion per FieldType entry from that type's identifier and default attributes,
    // so the preview lists every type.
    val quickSuggestions = FieldType.entries.map { FieldSpecs(it.identifier(), it, it.defaultAttr) }
    AppTheme {
        QuickActionsSectionContent(
            quickFields = quickSuggestions,
            onQuickFieldClick = {},
            onCustomFieldClick = {},
            modifier = Modifier.fillMaxSize()
        )
    }
}
