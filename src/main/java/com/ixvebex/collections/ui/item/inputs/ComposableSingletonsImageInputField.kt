/*
 * Supplies a small delete icon and a sample rendering of ImageInputField. The icon is a rounded
 * close glyph, sized to 16 dp and tinted with the theme's error color. Its accessibility
 * description comes from R.string.action_delete, so screen readers announce the delete action
 * rather than the glyph. Both lambdas are created once with their object.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage

/**
 * ImageInputField is given only the Field, so any other parameter it has takes its default. The
 * Field is marked not required, and FieldTypeImage.Attr() keeps all of its defaults.
 */
internal object `ComposableSingletons$ImageInputFieldKt` {

    /*
     * Small delete icon
     */
    internal val `lambda$_416616937`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.action_delete),
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    /*
     * ImageInputField with sample data
     */
    internal val `lambda$_266731927`: @Composable () -> Unit = {
        ImageInputField(
            Field(
                "1",
                "col1",
                FieldSpecs(
                    "Photo",
                    FieldTypeImage,
                    FieldTypeImage.Attr(),
                    isRequired = false,
                    createdAt = 0L
                ),
                "",
                ""
            )
        )
    }
}
