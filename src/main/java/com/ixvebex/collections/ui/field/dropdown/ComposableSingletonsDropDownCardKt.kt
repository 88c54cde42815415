/*
 * Holds four prebuilt composable lambdas as JVM fields: a drag-handle icon, a delete icon, and two
 * sample renderings of DropDownCard called on OptionPreviewReorderableScope. Each lambda is
 * created once when the object initializes, so every caller shares the same instance and nothing
 * is rebuilt per call.
 */
package com.ixvebex.collections.ui.field.dropdown

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Dropdown

internal object ComposableSingletonsDropDownCardKt {

  /** Drag handle icon in DropDownCard. */
  @JvmField
  val lambda_564120173: @Composable () -> Unit =
      @Composable {
        // The tint comes from the theme's onSurfaceVariant, so the handle follows the active color
        // scheme instead of the surrounding content color.
        Icon(
            imageVector = Icons.Rounded.DragIndicator,
            contentDescription = stringResource(R.string.drag_handle),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }

  /** Delete icon in DropDownCard. */
  @JvmField
  val lambda_218115932: @Composable () -> Unit =
      @Composable {
        // No tint is given, so material3 Icon falls back to the current LocalContentColor.
        Icon(
            imageVector = Icons.Rounded.RemoveCircleOutline,
            contentDescription = stringResource(R.string.action_delete),
        )
      }

  /** Preview card for a non-default option. */
  @JvmField
  val lambda_570251005: @Composable () -> Unit =
      @Composable {
        // The unnamed empty-string argument is positional, so it fills the parameter declared
        // right after displayOrder; isDefault is left out, so Dropdown's default value applies.
        OptionPreviewReorderableScope.DropDownCard(
            option =
                Dropdown(
                    id = "2",
                    fieldId = "field1",
                    text = "Books & Literature",
                    name = "books & literature",
                    color = "#4CAF50",
                    displayOrder = 1,
                    "",
                    collectionId = "col1",
                ),
        )
      }

  /** Preview card for the default option. */
  @JvmField
  val lambda_736340398: @Composable () -> Unit =
      @Composable {
        // This differs from the previous sample only in its data and in isDefault = true, so the
        // two previews show the card for both default and non-default options.
        OptionPreviewReorderableScope.DropDownCard(
            option =
                Dropdown(
                    id = "1",
                    fieldId = "field1",
                    text = "Electronics",
                    name = "electronics",
                    color = "#2196F3",
                    displayOrder = 0,
                    "",
                    collectionId = "col1",
                    isDefault = true,
                ),
        )
      }
}
