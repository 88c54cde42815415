/*
 * Provides sample renderings for the rating input: RatingInputField on its own, and StarRating at
 * three values stacked in a column. The column is padded by 16 dp and leaves 16 dp between the
 * ratings. Both lambdas are created once with the object, and every callback is empty.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating

/**
 * RatingInputField gets FieldTypeRating.Attr(5, 1.0), a value of 3.0 and a Field that is not
 * required.
 */
internal object `ComposableSingletons$RatingInputFieldKt` {

    /*
     * RatingInputField with sample data
     */
    internal val `lambda$446991581`: @Composable () -> Unit = {
        val previewField = Field(
            "1",
            "col1",
            FieldSpecs(
                "Rating",
                FieldTypeRating,
                FieldTypeRating.Attr(5, 1.0),
                isRequired = false,
                createdAt = 0L
            ),
            "",
            ""
        )
        RatingInputField(
            previewField,
            3.0,
            {
            }
        )
    }

    /*
     * StarRating with no, a middle and the maximum value
     */
    internal val `lambda$_1152815137`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A null value shows how StarRating draws when no rating is set; its first parameter
            // accepts null.
            StarRating(
                null,
                onValueChange = {
                }
            )
            // A value of 3.0, the same as the one given to the RatingInputField sample.
            StarRating(
                3.0,
                onValueChange = {
                }
            )
            // A value of 5.0, the highest of the three.
            StarRating(
                5.0,
                onValueChange = {
                }
            )
        }
    }
}
