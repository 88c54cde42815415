package com.ixvebex.collections.ui.field

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldSpecs

/** One suggested field: its type icon, label and type name; a tap adds it. */
@Composable
fun QuickFieldItem(spec: FieldSpecs, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(spec.label) },
        supportingContent = { Text(spec.fieldType.getLabel()) },
        leadingContent = { FieldTypeIcon(spec.fieldType) },
        trailingContent = { Icon(Icons.Rounded.Add, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** The "new field" button that opens the editor for a custom field. */
@Composable
fun AddCustomFieldButton(onClick: () -> Unit) {
    FilledTonalButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Icon(imageVector = Icons.Rounded.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.new_field))
    }
}

/** A section title above a card of the quick-actions list. */
@Composable
fun StandardStaticCardHeader(@StringRes titleRes: Int) {
    Text(
        text = stringResource(titleRes),
        modifier = Modifier.padding(bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.titleMedium
    )
}
