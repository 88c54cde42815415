/*
 * Draws one inventory item as a clickable list row: an optional thumbnail, then a column with the
 * folder path, name and per-type attributes, then a right-aligned column with quantity and prices,
 * and an optional divider below. The fieldValues list decides which parts appear: a value whose
 * systemKey is Image, Name, Quantity, SellPrice or PurchasePrice switches on the matching part,
 * and the remaining values are dispatched on fieldType to chips, dropdown groups, color swatches,
 * barcode rows, star ratings or plain text. The Item itself supplies the name, active flag, prices
 * and the below-minimum check, while isSelected and the active flag pick the background. All
 * grouping state is rebuilt on each composition, so the output depends only on the arguments. A
 * private preview renders a sample item inside AppTheme.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.getContrastingTextColor
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.displayPrice
import com.ixvebex.collections.core.utils.formatQuantityWithUnit
import com.ixvebex.collections.ui.components.StarRatingDisplay
import com.ixvebex.collections.ui.item.ItemThumbnail

/**
 * Composable card for displaying an item in list views
 *
 * Layout structure:
 * - Thumbnail (if the image field is shown)
 * - Folder path and item name
 * - Attributes: field values by type, true boolean fields as chips
 * - Price column (end): quantity + unit, sell price, purchase price
 */
@Composable
fun ItemCard(
    item: Item,
    fieldValues: List<FieldValue> = emptyList(),
    imagePath: String? = null,
    getImageUrl: (String) -> String = { "" },
    isSelected: Boolean = false,
    aspectMode: ThumbAspectRatio,
    showFieldLabels: Boolean = false,
    showDivider: Boolean = true,
    folderPath: String? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {}
) {
        // Subtle color indication for selected items
        val containerColor = when {
            // isSelected is tested first, so a selected item that is also inactive gets
            // secondaryContainer rather than surfaceVariant; inactive items are still dimmed by
            // the alpha on the Row below.
            isSelected -> MaterialTheme.colorScheme.secondaryContainer
            // Only unselected inactive items reach this branch; an active, unselected item falls
            // through to the plain surface color.
            !item.active -> MaterialTheme.colorScheme.surfaceVariant
            else -> MaterialTheme.colorScheme.surface
        }

        // The outer Column stacks the clickable Surface and the divider, so the divider lies
        // outside the click area and is not tinted by containerColor.
        Column {
            // The caller's modifier goes on the Surface, not the outer Column, so anything it adds
            // applies to the clickable area and background and not to the divider; both callbacks
            // default to no-ops.
            Surface(
                modifier = modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onClick = onClick,
                        onLongClick = onLongClick
                    ),
                color = containerColor
            ) {
                // The 0.6 alpha is set on the Row inside the Surface, so an inactive item's text
                // and images fade while the Surface background keeps its full color.
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .alpha(if (item.active) 1f else 0.6f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Image thumbnail (if Image field is visible)
                    val hasImageField = fieldValues.any { it.systemKey == SystemKey.Image.value }
                    // The thumbnail depends only on whether an Image field value is present, not
                    // on imagePath, so ItemThumbnail is still composed with a null imagePath when
                    // the field is shown.
                    if (hasImageField) {
                        ItemThumbnail(
                            imagePath = imagePath,
                            getImageUrl = getImageUrl,
                            modifier = Modifier.padding(top = 3.dp),
                            size = 60.dp,
                            aspectRatio = aspectMode.ratio
                        )
                    }

                    // Single-column layout: attributes stacked vertically
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        // Folder path (bold, primary)
                        folderPath?.let { path ->
                            Row(
                                modifier = Modifier.padding(bottom = 2.dp),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The icon has no content description because the path text beside
                                // it carries the meaning.
                                Icon(
                                    imageVector = Icons.Default.Folder,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                                // No maxLines is set here, so a long folder path wraps over
                                // several lines instead of being cut short.
                                Text(
                                    text = path,
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        fontWeight = FontWeight.Bold
                                    ),
                                    color = MaterialTheme.colorScheme.primary
                                )
                            }
                        }

                        // Item name (if the name field is shown)
                        val hasNameField = fieldValues.any { it.systemKey == SystemKey.Name.value }
                        // isNullOrBlank rules out null before the !! on the next line runs, and it
                        // also hides names made only of whitespace even when the name field is
                        // shown.
                        if (hasNameField && !item.name.isNullOrBlank()) {
                            Text(
                                text = item.name!!,
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 18.sp
                                ),
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }

                        // Attributes: all fields except name, quantity, unit and prices
                        val attributeFields = fieldValues.filter { field ->
                            when (field.systemKey) {
                                // These keys are drawn elsewhere (the name above, quantity, unit
                                // and prices in the end column); the Image key is not listed, so
                                // image field values also pass on to the type dispatch below.
                                SystemKey.Name.value,
                                SystemKey.Quantity.value,
                                SystemKey.Unit.value,
                                SystemKey.SellPrice.value,
                                SystemKey.PurchasePrice.value -> false
                                else -> true
                            }
                        }

                        // Single dropdown per fieldId: all its options in one flow row
                        val dropDownFields = attributeFields.filter { it.fieldType == FieldTypeDropDown }
                        // groupBy keeps the list order within each group, so two dropdown values
                        // with fieldId "color" and options Red then Blue become one entry holding
                        // [Red, Blue].
                        val dropDownsByFieldId = dropDownFields.groupBy { it.fieldId }
                        // This is a plain set rebuilt on every composition pass; within one pass
                        // it records which dropdown fieldIds have already been emitted.
                        val renderedDropDowns = mutableSetOf<String>()

                        // Attributes appear in the order of fieldValues, and a dropdown group
                        // appears at the position of the first of its values whose display value
                        // is non-null.
                        attributeFields.forEach { field ->
                            when (field.fieldType) {
                                // Booleans are handled before getDisplayValue is called; only true
                                // values render, as a chip showing the label, and showFieldLabels
                                // has no effect on them.
                                FieldTypeBoolean -> {
                                    // A false or null valueBool renders nothing at all.
                                    if (field.valueBool == true) {
                                        Card(
                                            modifier = Modifier.padding(top = 2.dp),
                                            colors = CardDefaults.cardColors(
                                                containerColor = MaterialTheme.colorScheme.primaryContainer
                                            )
                                        ) {
                                            Text(
                                                text = field.fieldLabel,
                                                modifier = Modifier.padding(
                                                    horizontal = 8.dp,
                                                    vertical = 4.dp
                                                ),
                                                style = MaterialTheme.typography.bodyMedium,
                                                color = MaterialTheme.colorScheme.onPrimaryContainer
                                            )
                                        }
                                    }
                                }
                                else -> field.getDisplayValue()?.let { displayValue ->
                                    when (field.fieldType) {
                                        // A group is emitted only when one of its values gets a
                                        // non-null display value, but then every value in the
                                        // group is drawn: with [A, B] where A's display value is
                                        // null, B triggers the group and A still appears in it.
                                        FieldTypeDropDown -> {
                                            // Later values with the same fieldId fail this check
                                            // and add nothing, so each dropdown shows up once.
                                            if (field.fieldId !in renderedDropDowns) {
                                                // The id is recorded before the group is drawn, so
                                                // the membership test above covers every later value
                                                // in the same pass.
                                                renderedDropDowns.add(field.fieldId)
                                                // The map lookup is nullable, so the elvis falls
                                                // back to a one-element list holding just this
                                                // value.
                                                val groupFields = dropDownsByFieldId[field.fieldId] ?: listOf(field)
                                                // The group is drawn as a Column so the optional
                                                // label sits above the options instead of being put
                                                // in front of them as in the text branches.
                                                Column(
                                                    modifier = Modifier.padding(top = 2.dp)
                                                ) {
                                                    // With labels on, the label is written once for the
                                                    // whole group rather than once per option.
                                                    if (showFieldLabels) {
                                                        Text(
                                                            text = field.fieldLabel,
                                                            style = MaterialTheme.typography.bodySmall,
                                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                                        )
                                                    }
                                                    // FlowRow moves options onto new lines when the row
                                                    // runs out of width, so many selected options do not
                                                    // push the card wider.
                                                    FlowRow(
                                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                                        verticalArrangement = Arrangement.spacedBy(4.dp)
                                                    ) {
                                                        // Each option in the group is drawn as its own small
                                                        // row of an optional color dot and a label, in the
                                                        // group's list order.
                                                        groupFields.forEach { optField ->
                                                            Row(
                                                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                                                verticalAlignment = Alignment.CenterVertically
                                                            ) {
                                                                // The dot appears only if optionColor is non-null
                                                                // and parseColor returns a color; otherwise the
                                                                // option is text only.
                                                                optField.optionColor
                                                                    ?.let { parseColor(it) }
                                                                    ?.let { dotColor ->
                                                                        Box(
                                                                            modifier = Modifier
                                                                                .size(12.dp)
                                                                                .clip(CircleShape)
                                                                                .background(dotColor)
                                                                        )
                                                                    }
                                                                // The label falls back from optionLabel to the raw
                                                                // valueText and then to an empty string, so an
                                                                // option with neither still takes up a place in the
                                                                // row.
                                                                Text(
                                                                    text = optField.optionLabel ?: optField.valueText ?: "",
                                                                    style = MaterialTheme.typography.bodyMedium,
                                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                                    maxLines = 1,
                                                                    overflow = TextOverflow.Ellipsis,
                                                                    softWrap = false
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A color field is drawn as a swatch when its valueText
                                        // parses, and as ordinary text when it does not.
                                        FieldTypeColor -> {
                                            parseColor(field.valueText).let { color ->
                                                if (color != null) {
                                                    // The swatch shows the field's label, not its value,
                                                    // on a background of the parsed color, with the text
                                                    // color chosen by getContrastingTextColor against
                                                    // that background.
                                                    Text(
                                                        text = field.fieldLabel,
                                                        modifier = Modifier
                                                            .padding(top = 2.dp)
                                                            .clip(RoundedCornerShape(4.dp))
                                                            .background(color)
                                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                                                        style = MaterialTheme.typography.bodyMedium,
                                                        color = getContrastingTextColor(color),
                                                        maxLines = 1,
                                                        overflow = TextOverflow.Ellipsis,
                                                        softWrap = false
                                                    )
                                                } else {
                                                    // For an unparseable color the output is the same as
                                                    // the generic text branch, e.g. "Tint: xyz" with
                                                    // labels on or just "xyz" with them off.
                                                    val text = if (showFieldLabels)
                                                        "${field.fieldLabel}: $displayValue"
                                                    else displayValue
                                                    // Like the other single-line attributes, this text
                                                    // is cut short with an ellipsis instead of wrapping.
                                                    Text(
                                                        text = text,
                                                        modifier = Modifier.padding(top = 2.dp),
                                                        style = MaterialTheme.typography.bodyMedium,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        maxLines = 1,
                                                        overflow = TextOverflow.Ellipsis,
                                                        softWrap = false
                                                    )
                                                }
                                            }
                                        }
                                        // A barcode never shows its field label, even with
                                        // showFieldLabels on; the icon marks the value as a
                                        // barcode instead.
                                        FieldTypeBarcode -> {
                                            Row(
                                                modifier = Modifier.padding(top = 2.dp),
                                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                // The icon's content description comes from the
                                                // barcode field-type string, so screen readers
                                                // announce what the value beside it is.
                                                Icon(
                                                    imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_24),
                                                    contentDescription = stringResource(R.string.field_type_barcode),
                                                    modifier = Modifier.size(17.dp),
                                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                                )
                                                // The barcode text stays on one line and is cut
                                                // short with an ellipsis, so a long code cannot make
                                                // the card taller.
                                                Text(
                                                    text = displayValue,
                                                    style = MaterialTheme.typography.bodyMedium,
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    maxLines = 1,
                                                    overflow = TextOverflow.Ellipsis,
                                                    softWrap = false
                                                )
                                            }
                                        }
                                        // The rating is drawn from valueNumber; displayValue is
                                        // used only to decide whether anything is drawn, and no
                                        // label or top padding is added.
                                        FieldTypeRating -> {
                                            // StarRatingDisplay gets the raw number at a 14 dp
                                            // star size.
                                            StarRatingDisplay(
                                                rating = field.valueNumber,
                                                size = 14.dp
                                            )
                                        }
                                        else -> {
                                            // With labels on, a value is prefixed by its label,
                                            // e.g. label "Price" with display value "24.99" gives
                                            // "Price: 24.99"; with labels off, only "24.99" is
                                            // shown.
                                            val text = if (showFieldLabels)
                                                "${field.fieldLabel}: $displayValue"
                                            else displayValue
                                            // Every remaining field type lands here, as one
                                            // ellipsized line in the muted variant color.
                                            Text(
                                                text = text,
                                                modifier = Modifier.padding(top = 2.dp),
                                                style = MaterialTheme.typography.bodyMedium,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Price column (end): quantity | sell price | purchase price
                    val hasQuantity = fieldValues.any { it.systemKey == SystemKey.Quantity.value }
                    // Each flag tests only that the field value is present; whether the item
                    // actually has a value is checked separately below.
                    val hasSellPrice = fieldValues.any { it.systemKey == SystemKey.SellPrice.value }
                    // The purchase price is tested the same way as the sell price, by its own
                    // system key.
                    val hasPurchasePrice = fieldValues.any { it.systemKey == SystemKey.PurchasePrice.value }
                    // Quantity text is built whenever the quantity field is present, from the Item
                    // itself; the unit field's own presence is not checked here.
                    val quantityText = if (hasQuantity) formatQuantityWithUnit(item) else null
                    // The sell price needs both the field value and a non-null item.sellPrice;
                    // displayPrice is passed the whole field list along with the sell price key.
                    val sellPriceText = if (hasSellPrice) item.sellPrice?.let { displayPrice(it, fieldValues, SystemKey.SellPrice.value) } else null
                    // The purchase price follows the same rule: the field must be present and
                    // item.purchasePrice must be non-null, or no text is built.
                    val purchasePriceText = if (hasPurchasePrice) item.purchasePrice?.let { displayPrice(it, fieldValues, SystemKey.PurchasePrice.value) } else null

                    // If all three texts are null the column is left out, because an empty child
                    // would still get the Row's 12 dp spacing.
                    if (quantityText != null || sellPriceText != null || purchasePriceText != null) {
                        // The column is aligned to the end, so the quantity and price texts line
                        // up on their right edges.
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // The quantity is the most prominent entry in the end column, drawn at
                            // 18 sp like the item name.
                            if (quantityText != null) {
                                // "tnum" turns on tabular digits so numbers line up across rows;
                                // the quantity turns the error color when
                                // item.isQuantityBelowMinimum() returns true.
                                Text(
                                    text = quantityText,
                                    style = MaterialTheme.typography.titleSmall.copy(
                                        fontFeatureSettings = "tnum",
                                        fontSize = 18.sp
                                    ),
                                    color = if (item.isQuantityBelowMinimum())
                                        MaterialTheme.colorScheme.error
                                    else
                                        MaterialTheme.colorScheme.onSurface
                                )
                            }
                            // The sell price uses the primary color and bodyMedium, so it stands
                            // out more than the purchase price below it.
                            if (sellPriceText != null) {
                                // Like the quantity, the price uses tabular digits so amounts in
                                // different rows line up.
                                Text(
                                    text = sellPriceText,
                                    style = MaterialTheme.typography.bodyMedium
                                        .copy(fontFeatureSettings = "tnum"),
                                    color = MaterialTheme.colorScheme.primary
                                )
                            }
                            // The purchase price is drawn smallest, in bodySmall with the muted
                            // variant color.
                            if (purchasePriceText != null) {
                                Text(
                                    text = purchasePriceText,
                                    style = MaterialTheme.typography.bodySmall
                                        .copy(fontFeatureSettings = "tnum"),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
            }

            // Divider (if enabled)
            if (showDivider) {
                // The 16 dp side inset matches the Row's padding, so the divider lines up with the
                // card content and not with the screen edges.
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
        }

}

/**
 * The preview shows a sample active item with one number field and one true boolean field.
 */
@Preview
@Composable
private fun ItemCardPreview() {
    // AppTheme supplies the MaterialTheme colors and typography that ItemCard reads.
    AppTheme {
        // aspectMode has no default, so the preview must pass one; the true "Available" boolean
        // should show up as a chip.
        ItemCard(
            item = Item(
                id = "1",
                quantity = 5.0,
                unit = "l",
                name = "Organic Coffee Beans",
                collectionId = "preset1",
                folderId = null,
                createdAt = "",
                active = true,
                updatedAt = ""
            ),
            fieldValues = listOf(
                FieldValue(id = "v1", fieldId = "price", fieldLabel = "Price", fieldType = FieldTypeNumber, valueText = null,
                    valueNumber = 24.99, valueDate = null, valueBool = null, createdAt = ""),
                FieldValue(id = "v2", fieldId = "avail", fieldLabel = "Available", fieldType = FieldTypeBoolean, valueText = null,
                    valueNumber = null, valueDate = null, valueBool = true, createdAt = "")
            ),
            imagePath = null,
            isSelected = false,
            showFieldLabels = false,
            showDivider = true,
            onClick = {},
            onLongClick = {},
            aspectMode = ThumbAspectRatio.SQUARE
        )
    }
}
