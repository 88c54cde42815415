/*
 * Stores the restriction sheet's composable lambdas once, as object fields, so callers reuse the
 * same instances. There are two text labels read from string resources and one sample sheet.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R
import com.ixvebex.collections.core.restrictions.RestrictionType

import kotlin.collections.emptyList

// Cached composable lambdas
internal object `ComposableSingletons$RestrictionBottomSheetKt` {
    /**
     * The RowScope receiver means this lambda can only be invoked inside a row scope.
     */
    internal val `lambda$-345244562`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.learn_more))
    }
    internal val `lambda$1502399041`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }
    /**
     * Shows RestrictionContent for RestrictionType.Items with an empty list and two no-op lambdas,
     * so interacting with it changes nothing.
     */
    internal val `lambda$210808110`: @Composable () -> Unit = {
        RestrictionContent(
            stringResource(R.string.restriction_limit_title),
            RestrictionType.Items,
            emptyList(),
            { },
            { }
        )
    }
}
