/*
 * Renders a star-rating input for a rating field. RatingInputField reads max and step from the
 * field's attributes, adds an asterisk to the label when the field is required, and passes the
 * value to StarRating. StarRating draws one star per unit of max and reports the tapped star's
 * value through onChange. An error message, when given, appears under the stars.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun RatingInputField(
    field: Field,
    value: Double?,
    onValueChange: (Any?) -> Unit,
    errorMessage: String? = null,
    modifier: Modifier = Modifier,
) {
    // The field must carry FieldTypeRating attributes, because any other attributes type makes
    // this cast throw.
    val attr = field.fieldSpecs.fieldAttributes as FieldTypeRating.Attr

    Column(modifier = modifier) {
        val label = if (field.fieldSpecs.required) "${field.fieldSpecs.label}*" else field.fieldSpecs.label
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 8.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Clearing is off here, so tapping the star equal to the current value sends that same
        // value again instead of null.
        StarRating(
            value = value,
            max = attr.max,
            step = attr.step,
            onChange = onValueChange,
            allowClear = false,
            modifier = Modifier.fillMaxWidth(),
        )
        if (errorMessage!= null)
            Text(
                errorMessage,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top=4.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
    }
}

/**
 *
 * @param max Number of star icons
 * @param step Value represented by each star
 * @param onChange Callback for updated rating
 * @param allowClear Whether tapping the star matching the current value clears the rating
 */
@Composable
fun StarRating(
    value: Double?,
    max: Int = 5,
    step: Double = 1.0,
    onChange: (Double?) -> Unit,
    allowClear: Boolean = true,
    modifier: Modifier = Modifier
) {
    // A null rating is drawn as 0.0, so every star shows as empty.
    val currentValue = value ?: 0.0
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 1..max) {
            // Each star stands for a multiple of step; with step 0.5, star 3 is worth 1.5.
            val starValue = i * step

            // A star fills only when the value reaches its whole amount, so there are no partial
            // stars; with value 2.5 and step 1.0, only two stars fill.
            val isFull = currentValue >= starValue


            Icon(
                imageVector = when {
                    isFull -> Icons.Rounded.Star
                    else -> Icons.Rounded.StarBorder
                },
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .clickable {
                        // The comparison uses exact Double equality. When clearing is allowed, a
                        // tap matches only if the value equals that star's value exactly, and then
                        // null is sent. Any other tap sends the star's value.
                        onChange(
                            if (allowClear && currentValue == starValue)  null else starValue
                        )
                    },
                tint = when {
                    isFull -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        }
    }
}

@Preview
@Composable
private fun RatingInputFieldPreview() {
    // The sample field is required, so the preview shows the asterisk on the label.
    val field = Field(
        "rating", "",
        FieldSpecs(
            "Rating",
            required = true,
            fieldType = FieldTypeRating,
            fieldAttributes = FieldTypeRating.Attr(6,1.0)
        ),
        "", ""
    )
    AppTheme {
        RatingInputField(
            field,
            3.0,
            {}
        )
    }
}

@Preview
@Composable
private fun StarRatingPreview() {
    AppTheme {
        // With value 3.0, ten stars and a step of 1.0, the first three stars show as filled.
        StarRating(3.0, 10,1.0, {  })
    }
}
