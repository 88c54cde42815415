/*
 * Holds three composable lambdas, each built once when the object is first initialized. Each calls
 * BarcodeLookupStatusBar with one fixed lookup state: Loading, NotFound or a generic Error.
 */
package com.ixvebex.collections.ui.item.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ixvebex.collections.R
import com.ixvebex.collections.ui.item.BarcodeLookupState

// Shared composable lambdas showing the status bar for the loading, not-found and error states,
// each with a no-op dismiss action.
internal object `ComposableSingletons$BarcodeLookupStatusBarKt` {
  /**
   * The cast only restates the lambda's type as a function of Composer and Int returning Unit;
   * each value is created with its own fixed integer key.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$2147077488`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(2147077488, false) @Composable {
      // The dismiss callback has no side effects, so dismissing this bar changes nothing.
      BarcodeLookupStatusBar(
        state = BarcodeLookupState.Loading,
        onDismiss = { -> Unit },
      )
    } as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$698186399`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(698186399, false) @Composable {
      BarcodeLookupStatusBar(
        state = BarcodeLookupState.NotFound,
        onDismiss = { -> Unit },
      )
    } as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_1658462276`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1658462276, false) @Composable {
      // Error is the only state here that takes an argument, the string resource
      // R.string.error_generic.
      BarcodeLookupStatusBar(
        state = BarcodeLookupState.Error(R.string.error_generic),
        onDismiss = { -> Unit },
      )
    } as Function2<Composer, Int, Unit>
}
