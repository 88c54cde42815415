/*
 * Holds one composable lambda that shows the localized remove-emoji label as text inside a row
 * scope.
 */
package com.ixvebex.collections.ui.collectioneditor.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

/**
 * The lambda is a val on an object, so every use shares one stored instance.
 */
object `ComposableSingletons$EmojiPickerSheetKt` {
  // Content of the "remove emoji" text button.
  internal val `lambda$971753434`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.collection_emoji_remove))
  }
}
