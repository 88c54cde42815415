package com.ixvebex.collections.ui.itemdetails

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.utils.copyToClipboard
import com.ixvebex.collections.core.utils.openUrlInBrowser

/**
 * The one-line form of [FieldDetailBlock]: the label on the left, the value on the right. A long
 * press copies the value; a hyperlink opens in the browser on a tap.
 */
@Composable
fun FieldDetailRow(
    fieldValue: FieldValue,
    value: String,
    item: Item?,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val copiedMessage = stringResource(R.string.field_copied_to_clipboard)
    val errorMessage = stringResource(R.string.error_generic)
    val isLink = fieldValue.fieldType == FieldTypeHyperlink
    val isLowQuantity = fieldValue.systemKey == SystemKey.Quantity.value && item?.isQuantityBelowMinimum() == true

    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = { context.copyToClipboard(value, copiedMessage) },
                    onClick = { if (isLink) context.openUrlInBrowser(value, errorMessage) },
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = fieldValue.fieldLabel,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(0.4f)
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyLarge,
                color = when {
                    isLink -> MaterialTheme.colorScheme.primary
                    isLowQuantity -> MaterialTheme.colorScheme.error
                    else -> MaterialTheme.colorScheme.onSurface
                },
                textDecoration = if (isLink) TextDecoration.Underline else null,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(0.6f)
            )
        }
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.surfaceVariant)
    }
}
