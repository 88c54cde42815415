/*
 * Holds shared composable lambdas for the paywall. Two are row-scoped labels that show the "need
 * help" string in the theme's labelMedium style and differ only in text color. Four render
 * PaywallScreenContent with a fixed PaywallUiState and a new SnackbarHostState: an offer with both
 * prices, a purchased state, a trial-only purchase, and trial plus full purchase. Each value is
 * built once, when the object initializes, and reused on every reference.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.ixvebex.collections.ui.paywall

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ixvebex.collections.R

internal object `ComposableSingletons$PaywallScreenKt` {
    /**
     * Color and style are read from MaterialTheme during composition, so the label follows the
     * current theme.
     */
    val `lambda$348179216`: @Composable RowScope.() -> Unit =
        {
            val paywall_need_help = stringResource(R.string.paywall_need_help)
            val labelMedium = MaterialTheme.typography.labelMedium
            Text(text = paywall_need_help, color = MaterialTheme.colorScheme.onErrorContainer, style = labelMedium)
        }

    /**
     * Same label as above, colored with onSurfaceVariant instead of onErrorContainer.
     */
    val `lambda$533677895`: @Composable RowScope.() -> Unit =
        {
            val paywall_need_help = stringResource(R.string.paywall_need_help)
            val labelMedium = MaterialTheme.typography.labelMedium
            Text(text = paywall_need_help, color = MaterialTheme.colorScheme.onSurfaceVariant, style = labelMedium)
        }

    val `lambda$-341886639`: @Composable () -> Unit =
        @Composable {
            // No purchase flags are set; every field not passed keeps its PaywallUiState default.
            PaywallScreenContent(
                uiState = PaywallUiState(
                    isLoading = false,
                    fullPriceFormatted = "$9.99",
                    trialPriceFormatted = "$4.99",
                ),
                snackbarHostState = SnackbarHostState(),
            )
        }

    val `lambda$283891075`: @Composable () -> Unit =
        @Composable {
            // Purchased with only the trial price supplied, so the full price keeps its default.
            PaywallScreenContent(
                uiState =
                    PaywallUiState(
                        isLoading = false,
                        isPurchased = true,
                        trialPriceFormatted = "$4.99",
                    ),
                snackbarHostState = SnackbarHostState(),
            )
        }

    val `lambda$327649680`: @Composable () -> Unit =
        @Composable {
            // Trial bought but isPurchased left at its default, with a purchase date supplied.
            PaywallScreenContent(
                uiState =
                    PaywallUiState(
                        isLoading = false,
                        fullPriceFormatted = "$9.99",
                        hasPurchasedTrial = true,
                        purchaseDate = "Jan 12, 2026",
                    ),
                snackbarHostState = SnackbarHostState(),
            )
        }

    val `lambda$1853937339`: @Composable () -> Unit =
        @Composable {
            // All three purchase flags are true and no prices are passed.
            PaywallScreenContent(
                uiState =
                    PaywallUiState(
                        isLoading = false,
                        isPurchased = true,
                        hasPurchasedTrial = true,
                        hasPurchasedFull = true,
                        purchaseDate = "Jan 12, 2026",
                    ),
                snackbarHostState = SnackbarHostState(),
            )
        }
}
