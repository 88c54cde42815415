/*
 * Shows a modal bottom sheet for one scanned item, with a barcode line, an optional image beside
 * the name and description, a quantity stepper, and Checkout and Edit Item actions. The quantity
 * is local Compose state seeded from currentQuantity, and the minus and plus buttons step it
 * within attr.min, attr.max and attr.step. The caller only hears about it when Checkout passes the
 * value to onQuantityUpdate. Closing the sheet goes through onDismiss, and getImageUrl turns the
 * item's stored imagePath into the image model.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppModalBottomSheet
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.theme.AppTheme
import java.math.BigDecimal
import java.time.Instant

/**
 * Bottom sheet untuk item hasil scan.
 * Menampilkan barcode, gambar, nama dan deskripsi item, serta kontrol quantity dan tombol Edit Item.
 */
@Composable
fun ScannedItemBottomSheet(
    item: ItemWithFieldValues,
    currentQuantity: BigDecimal,
    attr: FieldTypeQuantity.Attr,
    onDismiss: () -> Unit,
    onQuantityUpdate: (BigDecimal) -> Unit,
    onEditItem: () -> Unit,
    getImageUrl: (String) -> String,
    modifier: Modifier = Modifier
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height, with no
    // half-height stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keying remember on currentQuantity keeps local stepper edits across recompositions, but
    // resets them to the new value whenever the caller passes a different currentQuantity.
    var quantity by remember(currentQuantity) { mutableStateOf(currentQuantity) }

    AppModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState
    ) {
        // The 20dp spacing sits between the children that are actually emitted, so a missing
        // barcode row leaves no empty gap.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 1. Barcode value di atas nama item
            item.fieldValues.firstOrNull { it.fieldType == FieldTypeBarcode }?.valueText?.let { barcode ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only the first barcode-typed field value is used; if its valueText is null,
                    // the row is skipped even if a later barcode field has text.
                    Icon(ImageVector.vectorResource(R.drawable.outline_barcode_24), contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    // weight(1f) gives the barcode text all the width left after the icon, so a
                    // long code wraps inside the row.
                    Text(barcode, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                }
            }

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 2. Gambar dan nama item dalam satu row horizontal
                item.item.imagePath?.let { imagePath ->
                    AsyncImage(
                        model = getImageUrl(imagePath),
                        contentDescription = null,
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentScale = ContentScale.Crop
                    )
                    // This spacer is inside the imagePath let, so without an image the text column
                    // starts at the row's left edge with no gap.
                    Spacer(Modifier.width(16.dp))
                }
                // weight(1f) gives the text the width left after the image, so long names and
                // descriptions are cut with an ellipsis after two lines instead of widening the
                // row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    // A null name is shown as an empty string, and the description below is
                    // handled the same way.
                    Text(
                        item.item.name ?: "",
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        item.item.description ?: "",
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decrement subtracts one step and keeps the result only if it stays at or
                    // above min, without clamping. With min 0 and step 1.0, a quantity of 0.5
                    // gives -0.5, which is rejected, so the value stays 0.5 while the button stays
                    // enabled because 0.5 > 0. BigDecimal.valueOf(double) goes through the
                    // double's decimal string, so a step of 0.1 adds exactly 0.1 each time.
                    FilledIconButton(
                        onClick = {
                            val next = quantity - BigDecimal.valueOf(attr.step)
                            if (next >= BigDecimal.valueOf(attr.min)) quantity = next
                        },
                        modifier = Modifier.size(48.dp),
                        enabled = quantity > BigDecimal.valueOf(attr.min)
                    ) { Icon(Icons.Default.Remove, null) }
                    Spacer(Modifier.width(24.dp))
                    // stripTrailingZeros drops the .0 that step arithmetic leaves, and
                    // toPlainString avoids exponent form. For example, 10.0 strips to 1E+1, which
                    // toPlainString renders as "10".
                    Text(
                        quantity.stripTrailingZeros().toPlainString(),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.widthIn(min = 80.dp),
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.width(24.dp))
                    // Increment mirrors decrement, and a null max means there is no upper limit.
                    // With max 100 and step 1, a quantity of 99.5 would become 100.5, which is
                    // rejected, so the value stays 99.5 while the button stays enabled.
                    FilledIconButton(
                        onClick = {
                            val next = quantity + BigDecimal.valueOf(attr.step)
                            if (attr.max == null || next <= BigDecimal.valueOf(attr.max.toDouble())) quantity = next
                        },
                        modifier = Modifier.size(48.dp),
                        enabled = attr.max == null || quantity < BigDecimal.valueOf(attr.max.toDouble())
                    ) { Icon(Icons.Default.Add, null) }
                }
            }
            // Checkout hands over the local quantity even if it was never changed, and it does not
            // close the sheet itself.
            Button(
                onClick = { onQuantityUpdate(quantity) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Checkout") }

            // Modifier.align overrides the Column's Start alignment for this button only, while
            // Checkout spans the full width.
            TextButton(
                onClick = onEditItem,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) { Text("Edit Item") }
        }
    }
}

/**
 * The preview starts at quantity 5 within 0 to 100 with step 1, so both stepper buttons render
 * enabled.
 */
@Preview(showBackground = true)
@Composable
private fun ScannedItemBottomSheetPreview() {
    // One ISO-8601 timestamp string is reused for every createdAt and updatedAt in the sample
    // data.
    val now = Instant.now().toString()
    AppTheme {
        ScannedItemBottomSheet(
            item = ItemWithFieldValues(
                item = Item(
                    id = "",
                    collectionId = "",
                    name = "",
                    description = "",
                    createdAt = now,
                    updatedAt = now
                ),
                fieldValues = listOf(
                    FieldValue(
                        id = "",
                        fieldId = "",
                        fieldLabel = "",
                        fieldType = FieldTypeBarcode,
                        valueText = "",
                        valueNumber = null,
                        valueDate = null,
                        valueBool = null,
                        createdAt = now
                    )
                )
            ),
            currentQuantity = BigDecimal.valueOf(5),
            attr = FieldTypeQuantity.Attr(
                min = 0.0,
                max = 100.0,
                step = 1.0
            ),
            onDismiss = {},
            onQuantityUpdate = {},
            onEditItem = {},
            getImageUrl = { "" }
        )
    }
}
