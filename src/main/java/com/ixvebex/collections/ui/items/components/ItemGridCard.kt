/*
 * Renders one item as a grid card: an optional image or placeholder, followed by an optional block
 * of the item's name, description, custom field values, quantity and prices. The card reads two
 * sources. The `fieldValues` list decides which sections and fields exist for the item's
 * collection. The `Item` itself supplies name, description, quantity and prices, and `imageUrl`
 * supplies the picture. Custom fields are drawn in list order, each type with its own look, and
 * dropdown values sharing a field id are merged into one row. A preview at the end shows a short
 * unselected card next to a long selected one.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.getContrastingTextColor
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.data.repositories.ThumbAspectRatio
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.displayPrice
import com.ixvebex.collections.core.utils.formatQuantityWithUnit
import com.ixvebex.collections.ui.components.StarRatingDisplay

/**
 * Selection and inactivity are shown through background colour and opacity, and taps and long
 * presses go to the two callbacks. The `fieldValues` list acts as the schema as well as the data.
 * A section such as name, description, image, quantity or a price appears only if a value with the
 * matching system key is in the list, whatever the `Item` holds. The image section depends only on
 * `imageUrl` and the presence of an Image field, and `showLabels` gates everything below it.
 */
@Composable
fun ItemGridCard(
    item: Item,
    fieldValues: List<FieldValue> = emptyList(),
    aspectMode: ThumbAspectRatio,
    showLabels: Boolean,
    showFieldLabels: Boolean = false,
    imageUrl: String?,
    isSelected: Boolean = false,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same ratio sizes both the loaded image and the placeholder, so a card keeps the same
    // height before and after its image arrives.
    val effectiveAspectRatio = aspectMode.ratio
    // Only checks that the collection has an Image field, not that a picture exists. With the
    // field present and `imageUrl` null, the placeholder is drawn; without the field, no image
    // area is drawn at all, even if a URL is passed.
    val hasImage = fieldValues.any { it.systemKey == SystemKey.Image.value }
    
    // Selected state takes precedence over inactive state for background color
    val backgroundColor = when {
        // Checked first, so an item that is both selected and inactive gets the selected colour
        // rather than surfaceVariant.
        isSelected -> MaterialTheme.colorScheme.secondaryContainer
        // The inactive colour is the same one the image placeholder uses, so on an inactive card
        // the placeholder blends into the background.
        !item.active -> MaterialTheme.colorScheme.surfaceVariant
        else -> MaterialTheme.colorScheme.surface
    }
    
    // Apply reduced alpha to inactive items
    val alpha = if (item.active) 1f else 0.6f
    
    // The alpha wrapper dims everything inside, including the selected background and the
    // placeholder. The caller's `modifier` is applied to this Box, so parent-scope modifiers work.
    androidx.compose.foundation.layout.Box(
        modifier = modifier.alpha(alpha),
        propagateMinConstraints = true
    ) {
        // Background and click handling sit on this inner Column, below the alpha Box. With
        // `propagateMinConstraints = true` on the Box, any minimum size from the caller, such as a
        // grid cell or weight, is passed down, so the coloured, clickable area fills it. Because
        // alpha wraps the Column, an inactive selected card shows secondaryContainer at 60%
        // opacity.
        Column(
            modifier = Modifier
                .background(
                    color = backgroundColor
                )
                .combinedClickable(
                    onClick = onClick,
                    onLongClick = onLongClick
                )
        ) {
            // Image section (optional)
            // Show placeholder if field exists but image not uploaded yet
            if (hasImage) {
                // A null URL and an empty string are treated alike: both fall through to the
                // placeholder.
                if (!imageUrl.isNullOrEmpty()) {
                    // Crop fills the fixed-ratio box and trims whatever overflows, so every card
                    // in a row keeps the chosen ratio. The content description is the item name,
                    // which may be null.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = item.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(effectiveAspectRatio),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Show placeholder when image not yet uploaded
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(effectiveAspectRatio)
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon fills the placeholder less 16dp padding on every side. Its tint
                        // alpha of 0.8 multiplies with the card alpha, so on an inactive card the
                        // icon shows at about 0.48 opacity.
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.image_placeholder),
                            contentDescription = stringResource(R.string.image),
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f)
                        )
                    }
                }
            }

                // Labels section (optional) - show all fields for this collection
                if (showLabels) {
                    // The labels Column has no clickable of its own, so taps on text still reach
                    // the outer Column's click handlers. Items are spaced 2dp apart, plus each
                    // row's own top padding.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Name - only if field exists for this collection
                        if (fieldValues.any { it.systemKey == SystemKey.Name.value }) {
                            // Two conditions must hold: the Name field must exist in
                            // `fieldValues`, and the item's own name must be non-null and not
                            // blank. A name of "   " draws nothing. The text is cut to one line
                            // with an ellipsis.
                            item.name?.takeIf { it.isNotBlank() }?.let { value ->
                                Text(
                                    text = value,
                                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false
                                )
                            }
                        }

                        // The description follows the same two-step rule as the name. The text
                        // shown comes from `item.description`, not from the Description field
                        // value.
                        if (fieldValues.any { it.systemKey == SystemKey.Description.value }) {
                            // Blank descriptions are skipped, so no empty line is left between the
                            // name and the custom fields.
                            item.description?.takeIf { it.isNotBlank() }?.let { value ->
                                Text(
                                    text = value,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false
                                )
                            }
                        }

                        // Custom fields - all fields except the system name, description, quantity, unit and prices
                        val customFields = fieldValues.filter { field ->
                            field.systemKey != SystemKey.Name.value &&
                                    field.systemKey != SystemKey.Description.value &&
                                    field.systemKey != SystemKey.Quantity.value &&
                                    field.systemKey != SystemKey.Unit.value &&
                                    field.systemKey != SystemKey.SellPrice.value &&
                                    field.systemKey != SystemKey.PurchasePrice.value
                        }
                        
                        // Pre-groups every dropdown value by field id, so a multi-select field
                        // stored as several FieldValue entries can be drawn as one row. For
                        // example, entries [A of field X, a text field, B of field X] give group X
                        // = [A, B].
                        val dropDownGroups = customFields
                            .filter { it.fieldType == FieldTypeDropDown }
                            .groupBy { it.fieldId }
                        
                        // Tracks which dropdown field ids have already been drawn in this pass. It
                        // is a plain set, not remembered, so it starts empty on every composition
                        // and each group is drawn once per pass.
                        val renderedDropDowns = mutableSetOf<String>()
                        
                        // Render all custom fields in list order
                        customFields.forEach { fieldValue ->
                            // Handle boolean fields as tags
                            if (fieldValue.fieldType == FieldTypeBoolean) {
                                // A boolean becomes a tag only when `valueBool` is exactly true;
                                // false and null draw nothing. The tag shows the field's label,
                                // not a value.
                                if (fieldValue.valueBool == true) {
                                    // The tag is a Card in primaryContainer colour, giving
                                    // booleans a chip look distinct from the plain label-small
                                    // text rows.
                                    Card(
                                        modifier = Modifier.padding(top = 2.dp),
                                        colors = CardDefaults.cardColors(
                                            containerColor = MaterialTheme.colorScheme.primaryContainer
                                        )
                                    ) {
                                        // The tag text is one line with an ellipsis, so a long
                                        // label cannot widen or grow the chip past the card.
                                        Text(
                                            text = fieldValue.fieldLabel,
                                            style = MaterialTheme.typography.labelSmall,
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            softWrap = false
                                        )
                                    }
                                }
                            } else {
                                // Every non-boolean branch below runs only when
                                // `getDisplayValue()` is non-null. A field with no display value
                                // is skipped entirely, rating fields included, even though their
                                // stars read `valueNumber`.
                                fieldValue.getDisplayValue()?.let { value ->
                                    // Dropdown fields - render all values of a field once, at its first instance
                                    if (fieldValue.fieldType == FieldTypeDropDown) {
                                        // Only the first dropdown entry with a non-null display
                                        // value claims the group. Using the example above, A draws
                                        // both A and B, and when B comes up its id is already in
                                        // the set, so it is skipped. If A's display value were
                                        // null, B would claim and draw the group instead.
                                        if (fieldValue.fieldId !in renderedDropDowns) {
                                            // Marking the id before drawing is what stops later
                                            // entries of the same field from drawing the group
                                            // again.
                                            renderedDropDowns.add(fieldValue.fieldId)
                                            // This local `fieldValues` shadows the parameter
                                            // inside this block and holds only this dropdown
                                            // field's entries. It falls back to a one-element list
                                            // if grouping produced nothing for the id.
                                            val fieldValues = dropDownGroups[fieldValue.fieldId] ?: listOf(fieldValue)
                                            
                                            // Optional label above the dropdown values
                                            Column(
                                                modifier = Modifier.padding(top = 1.dp),
                                            ) {
                                                // Show label if enabled
                                                if (showFieldLabels) {
                                                    // A dropdown shows its label on its own line above
                                                    // the values, unlike other fields, which prefix the
                                                    // label inline.
                                                    Text(
                                                        text = fieldValue.fieldLabel,
                                                        style = MaterialTheme.typography.labelSmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    )
                                                }
                                                // All dropdown values in the same line for multi-select
                                                FlowRow(
                                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                                    verticalArrangement = Arrangement.spacedBy(2.dp),
                                                ) {
                                                    // Each selected option becomes a small Row of an
                                                    // optional colour dot and its text. FlowRow wraps
                                                    // the options to new lines when they do not fit the
                                                    // card width.
                                                    fieldValues.forEach { dropDownField ->
                                                        Row(
                                                            horizontalArrangement = Arrangement.spacedBy(3.dp),
                                                            verticalAlignment = Alignment.CenterVertically,
                                                        ) {
                                                            // Show color indicator if present
                                                            dropDownField.optionColor?.let { colorHex ->
                                                                parseColor(colorHex)?.let { colorValue ->
                                                                    Box(
                                                                        modifier = Modifier
                                                                            .size(8.dp)
                                                                            .clip(CircleShape)
                                                                            .background(colorValue),
                                                                    )
                                                                }
                                                            }
                                                            // The text prefers the option's label, then the raw
                                                            // `valueText`, then an empty string. An option with
                                                            // neither still takes a slot in the row, and shows
                                                            // its colour dot if it has one.
                                                            Text(
                                                                text = dropDownField.optionLabel ?: dropDownField.valueText ?: "",
                                                                style = MaterialTheme.typography.labelSmall,
                                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                                maxLines = 1,
                                                                overflow = TextOverflow.Ellipsis,
                                                                softWrap = false,
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Later instances of an already rendered dropdown are skipped
                                    }
                                    // Color fields - render with background
                                    else if (fieldValue.fieldType == FieldTypeColor) {
                                        // When the stored text parses as a colour, the field label
                                        // is drawn on a rounded chip of that colour. The text
                                        // colour comes from `getContrastingTextColor` so it stays
                                        // readable. The value itself is not written out. If
                                        // parsing returns null, the `run` block below draws it as
                                        // ordinary text instead.
                                        parseColor(fieldValue.valueText)?.let { colorValue ->
                                            Text(
                                                text = fieldValue.fieldLabel,
                                                style = MaterialTheme.typography.labelSmall,
                                                color = getContrastingTextColor(colorValue),
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false,
                                                modifier = Modifier
                                                    .padding(top = 1.dp)
                                                    .clip(RoundedCornerShape(3.dp))
                                                    .background(colorValue)
                                                    .padding(horizontal = 4.dp, vertical = 2.dp),
                                            )
                                        } ?: run {
                                            // This is the fallback for an unparsable colour value.
                                            // It is formatted like any other field: with
                                            // `showFieldLabels`, a label "Tint" and value "abc"
                                            // give "Tint: abc".
                                            val displayText = if (showFieldLabels) {
                                                "${fieldValue.fieldLabel}: $value"
                                            } else {
                                                // With labels turned off, only the formatted value
                                                // is shown.
                                                value
                                            }
                                            // The fallback text matches the generic field style,
                                            // so a bad colour value looks like a plain text field.
                                            Text(
                                                text = displayText,
                                                style = MaterialTheme.typography.labelSmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false,
                                                modifier = Modifier.padding(top = 1.dp),
                                            )
                                        }
                                    }
                                    // Barcode fields - render with barcode icon
                                    else if (fieldValue.fieldType == FieldTypeBarcode) {
                                        // Barcode values get a leading icon in a Row. The 1dp top
                                        // padding sits on the Row so icon and text stay aligned
                                        // together.
                                        Row(
                                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            modifier = Modifier.padding(top = 1.dp),
                                        ) {
                                            // The 12dp icon roughly matches the labelSmall text
                                            // height. Its content description reuses the barcode
                                            // field type name.
                                            Icon(
                                                imageVector = ImageVector.vectorResource(R.drawable.outline_barcode_24),
                                                contentDescription = androidx.compose.ui.res.stringResource(R.string.field_type_barcode),
                                                modifier = Modifier.size(12.dp),
                                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                            // This uses the same label-prefix rule as other
                                            // fields, for example "SKU: 12345" when
                                            // `showFieldLabels` is true and "12345" when it is
                                            // false.
                                            val displayText = if (showFieldLabels) {
                                                "${fieldValue.fieldLabel}: $value"
                                            } else {
                                                // With labels turned off, only the barcode value
                                                // follows the icon.
                                                value
                                            }
                                            // The barcode text has no top padding of its own,
                                            // because the Row already carries it.
                                            Text(
                                                text = displayText,
                                                style = MaterialTheme.typography.labelSmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false,
                                            )
                                        }
                                    }
                                    // Rating fields - render with star rating
                                    else if (fieldValue.fieldType == FieldTypeRating) {
                                        // Stars are drawn from `valueNumber`, not from the display
                                        // string, and the label is never shown for ratings.
                                        StarRatingDisplay(
                                            rating = fieldValue.valueNumber,
                                            size = 12.dp,
                                            modifier = Modifier.padding(top = 1.dp)
                                        )
                                    }
                                    // Other fields - use display formatter (text, number, etc.)
                                    else {
                                        // The generic path covers text, number and other remaining
                                        // types. For example, label "Colour" and value "Red" give
                                        // "Colour: Red" with labels on, and "Red" with labels off.
                                        val displayText = if (showFieldLabels) {
                                            "${fieldValue.fieldLabel}: $value"
                                        } else {
                                            // With labels turned off, only the value is shown.
                                            value
                                        }
                                        // Like every field row, the text is forced to one line
                                        // with an ellipsis, so cards with long values keep a
                                        // predictable height.
                                        Text(
                                            text = displayText,
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            softWrap = false,
                                            modifier = Modifier.padding(top = 1.dp),
                                        )
                                    }
                                }
                            }
                        }
                        
                        // System pricing and quantity fields - only show if field exists for this collection
                        val quantityText = if (fieldValues.any { it.systemKey == SystemKey.Quantity.value }) {
                            // The text comes from the Item, not from a field value. Unit fields
                            // were filtered out of the custom fields above, so they never render
                            // as separate rows here.
                            formatQuantityWithUnit(item)
                        } else null
                        // The sell price needs both the SellPrice field in the collection and a
                        // non-null `item.sellPrice`; either missing gives null and no row.
                        val sellPriceText = if (fieldValues.any { it.systemKey == SystemKey.SellPrice.value }) {
                            // `displayPrice` receives the full field list along with the system
                            // key, not just the number.
                            item.sellPrice?.let { displayPrice(it, fieldValues, SystemKey.SellPrice.value) }
                        } else null
                        // The purchase price follows the same two-condition rule as the sell
                        // price, using its own system key.
                        val purchasePriceText = if (fieldValues.any { it.systemKey == SystemKey.PurchasePrice.value }) {
                            // The purchase price uses its own system key, so the two prices are
                            // looked up separately in `fieldValues`.
                            item.purchasePrice?.let { displayPrice(it, fieldValues, SystemKey.PurchasePrice.value) }
                        } else null
                        
                        // When all three are null, nothing in this block is drawn. Otherwise each
                        // present row appears in the fixed order: quantity, sell price, purchase
                        // price.
                        if (quantityText != null || sellPriceText != null || purchasePriceText != null) {
                            
                            // Quantity - highlighted when below the minimum
                            quantityText?.let { qtyText ->
                                val isLowStock = item.isQuantityBelowMinimum()
                                // The "tnum" font feature selects tabular figures, so digits have
                                // equal width and quantities line up across cards. This row has no
                                // line limit and can wrap. It turns the error colour when
                                // `isQuantityBelowMinimum()` returns true.
                                Text(
                                    text = qtyText,
                                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp, fontFeatureSettings = "tnum"),
                                    color = if (isLowStock) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                                    modifier = Modifier.padding(top = 2.dp)
                                )
                            }
                            
                            // Sell price
                            sellPriceText?.let { priceText ->
                                Text(
                                    text = priceText,
                                    style = MaterialTheme.typography.labelSmall.copy(fontFeatureSettings = "tnum"),
                                    color = MaterialTheme.colorScheme.primary,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    modifier = Modifier.padding(top = 1.dp)
                                )
                            }
                            
                            // Purchase price - only show if field exists, use onSurfaceVariant color
                            purchasePriceText?.let { priceText ->
                                Text(
                                    text = priceText,
                                    style = MaterialTheme.typography.labelSmall.copy(fontFeatureSettings = "tnum"),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    modifier = Modifier.padding(top = 1.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
}

/**
 * The preview shows two cards side by side at equal weight, to compare a card with one field
 * against one with a full field set.
 */
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun ItemGridCardPreview() {
    // AppTheme is applied so the cards read the same colorScheme and typography roles as in the
    // app.
    AppTheme {
        // This item has a name, description, quantity and sell price, but the card using it gets
        // only the first field value. Everything except the name stays hidden, which shows that
        // the field list, not the Item, decides the sections.
        val previewShort = Item(
            id = "1",
            collectionId = "collection1",
            name = "Short",
            description = "Brief",
            quantity = 10.0,
            unit = "pcs",
            sellPrice = 29.99,
            createdAt = "2024-01-01T10:00:00Z",
            updatedAt = "2024-01-01T10:00:00Z",
        )

        // The long name and description test single-line ellipsis. A purchase price is set, but it
        // is not shown because no PurchasePrice field appears in the preview list.
        val previewLong = Item(
            id = "2",
            collectionId = "collection1",
            name = "Very Long Item Name That Takes Multiple Lines",
            description = "This is a very long description with lots of text that should wrap and take up more space than the short item",
            quantity = 125.5,
            unit = "meters",
            purchasePrice = 99.99,
            sellPrice = 199.99,
            createdAt = "2024-01-01T10:00:00Z",
            updatedAt = "2024-01-01T10:00:00Z",
        )
        
        // Mock field values for display
        val previewFieldValues = listOf(
            FieldValue("name", "f1", "Name", FieldTypeText, "Sample", null, null, null, "", systemKey = SystemKey.Name.value),
            FieldValue("desc", "f2", "Description", FieldTypeText, "Sample desc", null, null, null, "", systemKey = SystemKey.Description.value),
            FieldValue("cat", "f3", "Category", FieldTypeDropDown, "Electronics", null, null, null, "", optionColor = "#FF5722"),
            FieldValue("active", "f4", "Active", FieldTypeBoolean, null, null, null, true, ""),
            FieldValue("qty", "f5", "Quantity", FieldTypeQuantity, null, 125.5, null, null, "", systemKey = SystemKey.Quantity.value ),
            FieldValue("price", "f6", "Price", FieldTypeCurrency, null, 199.99, null, null, "", systemKey = SystemKey.SellPrice.value ),
        )

        // The Row gives each card `weight(1f)`, and the Box's `propagateMinConstraints` lets each
        // card's background fill its share.
        Row(modifier = Modifier, Arrangement.Start, Alignment.Top){
            // Passing only `subList(0, 1)`, the Name field, means this card shows just "Short".
            // There is no image section, since no Image field exists, and no quantity or price
            // rows.
            ItemGridCard(
                item = previewShort,
                fieldValues = previewFieldValues.subList(0, 1),
                aspectMode = ThumbAspectRatio.SQUARE,
                showLabels = true,
                imageUrl = null,
                onClick = {},
                onLongClick = {},
                modifier = Modifier
                    .weight(1f)
                    .padding(4.dp),
            )
            // With all six values and `isSelected`, this card shows the name, the description, the
            // Category dropdown with its colour dot if the value has a display value, an "Active"
            // tag, quantity and sell price. The background is secondaryContainer, and there is no
            // image area.
            ItemGridCard(
                item = previewLong,
                fieldValues = previewFieldValues,
                aspectMode = ThumbAspectRatio.SQUARE,
                showLabels = true,
                imageUrl = null,
                isSelected = true,
                onClick = {},
                onLongClick = {},
                modifier = Modifier
                    .weight(1f)
                    .padding(4.dp),
            )
        }
    }
}
