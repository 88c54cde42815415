/*
 * Holds two prebuilt composable lambdas: a Text showing the label string, and a sample of
 * FieldOptionEditContent for an existing option.
 */
package com.ixvebex.collections.ui.field.dropdown

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

internal object ComposableSingletonsDropdownEditorScreenKt {

  @JvmField
  val lambda_735646948: @Composable () -> Unit =
      @Composable {
        Text(stringResource(R.string.label))
      }

  @JvmField
  val lambda_966502115: @Composable () -> Unit =
      @Composable {
        // isNewOption = false with a filled-in name and color shows the edit state of an existing
        // option; every callback is empty, so interactions change nothing.
        FieldOptionEditContent(
            isNewOption = false,
            state =
                FieldOptionEditUiState(
                    optionName = "Electronics",
                    optionColor = "#2196F3",
                ),
            onNameChanged = {},
            onColorChanged = {},
            onRemove = {},
            onMakeDefault = {},
            onNavigateBack = {},
            onRequestDeleteConfirmation = {},
            onResetApplied = {},
        )
      }
}
