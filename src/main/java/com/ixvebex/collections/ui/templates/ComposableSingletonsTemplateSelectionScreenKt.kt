/*
 * Holds two composable lambdas: one renders TemplateSelectionContent with the templates from
 * CollectionTemplate.getAll() and empty callbacks, so selecting and going back do nothing; the
 * other shows the new-collection title text.
 */
package com.ixvebex.collections.ui.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.template.CollectionTemplate

internal object `ComposableSingletons$TemplateSelectionScreenKt` {
  internal val `lambda$_730220543`: @Composable () -> Unit = {
    TemplateSelectionContent(
      templates = CollectionTemplate.getAll(),
      onTemplateSelected = {
      },
      onBack = {
      },
    )
  }

  /**
   * It needs a RowScope receiver, so it can only be invoked where row content is expected.
   */
  internal val `lambda$403108943`: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.collection_new_title),
    )
  }
}
