/*
 * Holds four composable lambdas for the item details screen: icon bodies for the share and edit
 * actions, an empty-details message row for a lazy list, and a filled-in call to
 * ItemDetailsContent with sample data. Each one is built once with composableLambdaInstance
 * (tracked = false) and kept in a val of the object, so every caller gets the same instance
 * instead of a new lambda per recomposition. Callers choose one by its property name. The message
 * row reads colors and typography from MaterialTheme, so it takes on whatever theme wraps it.
 */
package com.ixvebex.collections.ui.itemdetails

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.navigation.NavBackStackStore

// Shared composable lambda instances used by the item details screen.
internal object `ComposableSingletons$ItemDetailsScreenKt` {
    /**
     * Share action icon. Its content description comes from R.string.action_share, so
     * accessibility services get a localized label rather than an unlabeled image.
     */
    val `lambda$-2130888502`: @Composable () -> Unit = composableLambdaInstance(
        key = -2130888502,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Share,
                contentDescription = stringResource(id = R.string.action_share)
            )
        }
    ) as @Composable () -> Unit

    /**
     * Edit action icon, built the same way as the share icon but labeled with
     * R.string.action_edit. Changing one icon does not affect the other.
     */
    val `lambda$-1015449518`: @Composable () -> Unit = composableLambdaInstance(
        key = -1015449518,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Edit,
                contentDescription = stringResource(id = R.string.action_edit)
            )
        }
    ) as @Composable () -> Unit

    /**
     * Has a LazyItemScope receiver, so it can be passed directly as an item block of a lazy list,
     * for example when an item has no field values to show.
     */
    val `lambda$-1892729869`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        key = -1892729869,
        tracked = false,
        block = @Composable fun LazyItemScope.() {
            // Takes the full row width and pads 16.dp * 2 = 32.dp on every side, then centers its
            // single child both horizontally and vertically.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp * 2),
                contentAlignment = Alignment.Center
            ) {
                // Uses onSurfaceVariant and bodyMedium so the message is visibly muted compared
                // with the field rows. TextAlign.Center keeps wrapped lines centered when the
                // string is long.
                Text(
                    text = stringResource(id = R.string.item_no_details),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
            }
        }
    ) as @Composable LazyItemScope.() -> Unit

    /**
     * Renders ItemDetailsContent with fixed data and no-op handlers. Nothing here reacts to clicks
     * or navigates.
     */
    val `lambda$-1480275852`: @Composable () -> Unit = composableLambdaInstance(
        key = -1480275852,
        tracked = false,
        block = @Composable {
            // rememberCoroutineScope keeps the scope across recompositions and cancels it when
            // this lambda leaves composition. NavBackStackStore needs a scope in its constructor.
            val scope = rememberCoroutineScope()
            // Supplies one Item and three FieldValues, using the currency, drop-down and boolean
            // field types, each with its matching Attr. The photo list is empty. The back, share
            // and edit callbacks do nothing, the currency lookup returns the same constant for
            // every field uuid, and isListItem is true.
            ItemDetailsContent(
                uiState = ItemDetailsUiState(
                    item = Item(
                        pagingUuid = "1",
                        collectionUuid = "collection1",
                        title = "Sample Item",
                        description = "This is a sample item with a longer description to showcase the layout",
                        dtCreated = "2024-01-01",
                        dtModified = "2024-01-01"
                    ),
                    fieldValues = listOf(
                        FieldValue(
                            fieldUuid = "field1", parentUuid = "f1", fieldName = "Price",
                            fieldTypeId = FieldTypeCurrency,
                            stringValue = null,
                            29.99,
                            null,
                            booleanValue = null,
                            dateValue = "2024-01-01",
                            fieldTypeAttributes = FieldTypeCurrency.Attr(currencyCode = "USD")
                        ),
                        FieldValue(
                            fieldUuid = "field2", parentUuid = "f2", fieldName = "Category",
                            fieldTypeId = FieldTypeDropDown,
                            stringValue = "Electronics",
                            null,
                            null,
                            booleanValue = null,
                            dateValue = "2024-01-01",
                            fieldTypeAttributes = FieldTypeDropDown.Attr()
                        ),
                        FieldValue(
                            fieldUuid = "field3", parentUuid = "f3", fieldName = "In Stock",
                            fieldTypeId = FieldTypeBoolean,
                            stringValue = null,
                            null,
                            null,
                            booleanValue = true,
                            dateValue = "2024-01-01",
                            fieldTypeAttributes = FieldTypeBoolean.Attr()
                        )
                    ),
                    photos = listOf(),
                    false,
                    null
                ),
                navBackStackStore = NavBackStackStore(scope),
                onBackNavClick = {},
                onShareClick = {},
                onEditClick = {},
                getCurrencyCodeForItemFieldUuid = { "" },
                isListItem = true
            )
        }
    ) as @Composable () -> Unit
}
