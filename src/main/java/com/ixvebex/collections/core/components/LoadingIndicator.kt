/*
 * Centres a CircularProgressIndicator in a Box that takes the caller's modifier.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A centred circular progress indicator. */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier, size: Dp = 40.dp) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The stroke thins to 2 dp below 24 dp. For example, a 16 dp spinner gets 2 dp and the
        // default 40 dp one gets 4 dp.
        CircularProgressIndicator(modifier = Modifier.size(size), strokeWidth = if (size < 24.dp) 2.dp else 4.dp)
    }
}
