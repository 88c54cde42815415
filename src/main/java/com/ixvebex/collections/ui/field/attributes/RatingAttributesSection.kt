/*
 * Shows the attributes section for rating fields as a single note drawn from string resources,
 * styled with the theme's muted text color, plus a themed preview. It takes the rating attributes
 * and a change callback in the same shape as the other attribute sections.
 */
package com.ixvebex.collections.ui.field.attributes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Attributes section for rating fields
 * Currently informational only
 */
@Composable
fun RatingAttributesSection(
    @Suppress("UNUSED_PARAMETER") attributes: FieldTypeRating.Attr,
    @Suppress("UNUSED_PARAMETER") onAttributesChange: (FieldTypeRating.Attr) -> Unit,
    modifier: Modifier = Modifier
) {
    // Full width and 8 dp of vertical padding are added after whatever the caller's modifier sets,
    // so they apply inside any size the caller imposes.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The message comes from R.string.rating_max_stars_info, so its wording and translations
        // live in the resource files.
        Text(
            text = stringResource(R.string.rating_max_stars_info),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Preview
@Composable
private fun RatingAttributesSectionPreview() {
    AppTheme() {
        // The preview builds default attributes with FieldTypeRating.Attr() and passes a no-op
        // callback to satisfy the signature.
        RatingAttributesSection(
            attributes = FieldTypeRating.Attr(),
            onAttributesChange = {}
        )
    }
}
