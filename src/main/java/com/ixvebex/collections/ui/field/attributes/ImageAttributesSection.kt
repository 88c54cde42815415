/*
 * Displays a fixed, theme-styled note that image fields have no extra settings, plus a preview of
 * it wrapped in the app theme.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.ixvebex.collections.core.theme.AppTheme

/**
 * Attributes section for image-based field types
 */
@Composable
fun ImageAttributesSection(
    modifier: Modifier = Modifier
) {
    // Takes no attributes or callback, so nothing here edits an image field; the caller's modifier
    // is passed straight to the text.
    Text(
        text = "No additional settings available for image fields",
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Preview
@Composable
private fun ImageAttributesSectionPreview() {
    AppTheme {
        ImageAttributesSection()
    }
}
