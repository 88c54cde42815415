/*
 * Shows a modal sheet telling the user that a feature is locked, with a button to learn about
 * upgrading and one to cancel. RestrictionBottomSheet logs an analytics event once, chooses a
 * title from the RestrictionType and hands it to RestrictionContent inside AppModalBottomSheet.
 * RestrictionContent shows a lock icon and the title. For multi-select it then shows a sample
 * checklist; for other types it shows a message. The caller owns the SheetState and decides in
 * both callbacks whether to hide the sheet, since neither button closes it directly.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Entry point for the locked-feature sheet. If no type is given it uses Items, which gets the
 * generic limit title and message. dropdownOptions only matter for MultiSelect.
 */
@Composable
fun RestrictionBottomSheet(
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onUpgradeClick: () -> Unit,
    restrictionType: RestrictionType = RestrictionType.Items,
    dropdownOptions: List<Dropdown> = emptyList(),
    modifier: Modifier = Modifier
) {
    // Log analytics when bottom sheet is shown
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once each time the sheet enters composition; a
        // later change of restrictionType does not log again. This when has no else, so it must
        // list every RestrictionType case for the expression to compile.
        val signalName = when (restrictionType) {
            is RestrictionType.Items -> "items"
            is RestrictionType.Photos -> "photos"
            is RestrictionType.Export -> "export"
            is RestrictionType.FolderImage -> "folder_image"
            is RestrictionType.MultiSelect -> "multi_select"
            is RestrictionType.Members -> "members"
        }
        // For example, FolderImage logs "restriction_sheet_shown_folder_image".
        com.ixvebex.collections.core.data.analytics.AppAnalytics.signal("restriction_sheet_shown_$signalName")
    }
    
    // Unlike the analytics mapping, this uses else, so Items and any type not listed here get the
    // generic limit title.
    val title = when (restrictionType) {
        is RestrictionType.Export -> stringResource(R.string.export_to_excel)
        is RestrictionType.FolderImage -> stringResource(R.string.paywall_feature_folder_image)
        is RestrictionType.Photos -> stringResource(R.string.restriction_images_title)
        is RestrictionType.MultiSelect -> stringResource(R.string.dropdown_allow_multiple)
        is RestrictionType.Members -> stringResource(R.string.paywall_team3_sync_header)
        else -> stringResource(R.string.restriction_limit_title)
    }

    // A swipe or outside tap and the Cancel button both end up in the same onDismiss callback.
    AppModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState
    ) {
        // The title is resolved before this call, so RestrictionContent can be shown with any
        // string, as the preview does.
        RestrictionContent(
            title = title,
            restrictionType = restrictionType,
            dropdownOptions = dropdownOptions,
            onUpgradeClick = onUpgradeClick,
            onDismiss = onDismiss
        )
    }
}

/**
 * Lays out the sheet body without the sheet itself. The title comes from the caller, while the
 * body text and the checklist depend on restrictionType.
 */
@Composable
fun RestrictionContent(
    title: String,
    restrictionType: RestrictionType,
    dropdownOptions: List<Dropdown> = emptyList(),
    onUpgradeClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription marks the icon as decorative, because the title below carries
        // the meaning.
        Icon(
            imageVector = Icons.Rounded.Lock,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        // Title
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )

        // Dropdown preview for MultiSelect
        if (restrictionType is RestrictionType.MultiSelect) {
            // Only MultiSelect replaces the text message with a checklist that shows several
            // ticked options.
            DropdownPreview(
                options = if (dropdownOptions.isNotEmpty()) {
                    // Real options are capped at three, so a field with five options shows only
                    // its first three.
                    dropdownOptions.take(3)
                } else {
                    // With no real options, the three placeholder options are shown, so the
                    // preview is never empty.
                    getSampleDropdownOptions()
                }
            )
        } else {
            // Generic message for other types
            Text(
                text = if (restrictionType is RestrictionType.Members) {
                    // Members gets its own sync-members text, and every other non-MultiSelect type
                    // shares the generic limit message.
                    stringResource(R.string.paywall_team3_sync_feature_members)
                } else {
                    stringResource(R.string.restriction_limit_message)
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }

        // Upgrade button
        Button(
            onClick = onUpgradeClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            // This only calls onUpgradeClick; the caller must navigate and close the sheet if
            // needed.
            Text(text = stringResource(id = R.string.learn_more))
        }

        // Maybe Later Button
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The Cancel button calls the same onDismiss callback as a dismiss request on the
            // sheet.
            Text(text = stringResource(id = R.string.cancel))
        }
    }
}

/**
 * Draws the options as a read-only checklist, with dividers between the rows.
 */
@Composable
private fun DropdownPreview(
    options: List<Dropdown>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
    ) {
        // Options list
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
        ) {
            // Only indexes 0 and 1 are ticked, so with three options the third stays unticked,
            // which shows that several choices can be selected.
            options.forEachIndexed { index, option ->
                // First two items are checked for MultiSelect preview
                val checked = index < 2
                DropdownPreviewItem(
                    dropdown = option,
                    isChecked = checked
                )
                // Add HorizontalDivider between items
                if (option != options.last()) {
                    // A divider is drawn after each option that does not equal the last one. Its
                    // start inset is wider when the option has a color circle.
                    HorizontalDivider(
                        modifier = Modifier.padding(
                            start = if (option.color != null) 52.dp else 16.dp
                        ),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )
                }
            }
        }
    }
}

/**
 * One disabled checklist row: a checkbox, an optional color circle, then a label that takes the
 * remaining width.
 */
@Composable
private fun DropdownPreviewItem(
    dropdown: Dropdown,
    isChecked: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Checkbox
        Checkbox(
            checked = isChecked,
            onCheckedChange = null, // Disable interaction
            enabled = false
        )

        // Color circle (if present)
        dropdown.color?.let { colorString ->
            val color = parseColor(colorString)
            // The circle is drawn only when the option has a color string. If parseColor returns
            // null, the theme's primary color is used instead.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(color ?: MaterialTheme.colorScheme.primary)
            )
        }

        // Option label
        Text(
            text = dropdown.label,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * These are three fixed placeholders. Ids run sample1 to sample3, and sortIndex runs 0 to 2.
 */
private fun getSampleDropdownOptions(): List<Dropdown> {
    // Each placeholder has a null color, so the sample rows show no circles and their dividers use
    // the 16dp inset.
    return (1..3).map { index ->
        Dropdown(
            id = "sample$index",
            fieldId = "sample_field",
            label = "Option $index",
            labelNorm = "option $index",
            color = null,
            sortIndex = index - 1,
            createdAt = "",
            collectionId = "sample_collection"
        )
    }
}

/**
 * Design-time preview of the Items case. It renders only the content, without the modal sheet or a
 * SheetState.
 */
@Preview
@Composable
private fun RestrictionBottomSheetPreview() {
    // Wrapping in AppTheme makes the MaterialTheme colors and typography resolve as they do in the
    // app.
    AppTheme {
        RestrictionContent(
            title = stringResource(R.string.restriction_limit_title),
            restrictionType = RestrictionType.Items,
            onUpgradeClick = {},
            onDismiss = {}
        )
    }
}
