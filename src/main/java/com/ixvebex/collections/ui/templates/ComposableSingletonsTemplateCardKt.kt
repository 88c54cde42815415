/*
 * Holds one composable lambda that shows TemplateCard with a fixed emoji, the books title and a
 * click handler that does nothing.
 */
package com.ixvebex.collections.ui.templates

import androidx.compose.runtime.Composable
import com.ixvebex.collections.R

internal object `ComposableSingletons$TemplateCardKt` {
  internal val templateCardPreview: @Composable () -> Unit = {
    TemplateCard(
      emoji = "\ud83d\udcda",
      titleRes = R.string.template_books,
      onClick = {
      },
    )
  }
}
