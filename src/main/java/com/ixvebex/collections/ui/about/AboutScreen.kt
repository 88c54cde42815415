/*
 * Shows an About screen whose wrapper composable builds click handlers and passes them to a
 * stateless layout that renders them as a scrollable list of link cards under a top app bar. The
 * handlers open an email draft, the app's store page, a share chooser, or a community link in an
 * external app, falling back to a browser URL. Each handler is remembered against the context or
 * back-stack store it captures, so the same lambda instances are reused across recompositions. An
 * analytics event is sent once when the screen first enters composition.
 */
package com.ixvebex.collections.ui.about

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.playStoreUrl
import com.ixvebex.collections.core.utils.openAppInStore
import com.ixvebex.collections.core.utils.openEmailClient

/**
 * Reads the context and navigation store from composition locals and wires them into handlers.
 * Only AboutScreenContent emits UI, so the layout can be rendered with no-op callbacks.
 */
@Composable
fun AboutScreen() {
    val context = LocalContext.current
    val backStack = LocalNavBackStackStore.current

    // A Unit key makes this run once per entry into composition, not on each recomposition.
    // Leaving the screen and returning sends the event again.
    LaunchedEffect(Unit) {
        AppAnalytics.signal("about_screen_enter")
    }

    // Keyed on backStack, so the system back gesture and the toolbar arrow share one lambda, which
    // is recreated only if the store instance changes.
    val onBack: () -> Unit = remember(backStack) { { backStack.navigateBack() } }

    // Routes the system back action through the same navigateBack call as the top bar's navigation
    // icon.
    BackHandler(onBack = onBack)

    // The subject is built when clicked, from the app_name resource, giving for example "Feature
    // Request - " followed by the localized app name.
    val onRequestFeatureClick = remember(context) {
        {
            context.openEmailClient(
                "Feature Request - ${context.getString(R.string.app_name)}"
            )
        }
    }

    val onReportBugClick = remember(context) {
        {
            context.openEmailClient(
                "Bug Report - ${context.getString(R.string.app_name)}"
            )
        }
    }

    val onRateAppClick = remember(context) { { context.openAppInStore() } }
    // Builds the share message at click time, so the text always reflects the current store URL
    // and locale.
    val onShareAppClick = remember(context) {
        {
            val shareUrl = context.playStoreUrl
            // about_share_text receives two format arguments in this order: the app name, then the
            // store URL.
            val shareText = context.getString(
                R.string.about_share_text,
                context.getString(R.string.app_name),
                shareUrl
            )
            // ACTION_SEND with a text/plain type lets any installed app that accepts plain text
            // appear as a target.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            // Wrapping the intent in a chooser shows the picker each time instead of a remembered
            // default, and the null title leaves the system's own heading.
            context.startActivity(Intent.createChooser(sendIntent, null))
        }
    }

    val onTelegramClick = remember(context) {
        {
            val telegramUserId = "examplecommunity"
            val deepLink = "tg://resolve?domain=$telegramUserId"
            val intent = Intent(Intent.ACTION_VIEW, deepLink.toUri())
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                val webIntent = Intent(Intent.ACTION_VIEW, "https://t.me/$telegramUserId".toUri())
                context.startActivity(webIntent)
            }
        }
    }

    val onRedditClick: () -> Unit = remember(context) {
        {
            // Sent before either launch attempt, so the click is counted whether the app or the
            // browser ends up opening.
            AppAnalytics.signal("reddit_click")

            val redditUrl = "reddit://r/ExampleCommunity"

            val redditAppIntent = Intent(Intent.ACTION_VIEW, redditUrl.toUri())

            try {
                // Try to open the Reddit app first
                context.startActivity(redditAppIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                // Reddit app not installed, fall back to browser
                "https://www.reddit.com/r/ExampleCommunity/".also {
                    val webIntent = Intent(Intent.ACTION_VIEW, it.toUri())
                    context.startActivity(webIntent)
                }
            }
        }
    }

    // Passes every handler through by name; any parameter left out falls back to the layout's
    // empty default.
    AboutScreenContent(
        onBackClick = onBack,
        onRequestFeatureClick = onRequestFeatureClick,
        onReportBugClick = onReportBugClick,
        onRateAppClick = onRateAppClick,
        onShareAppClick = onShareAppClick,
        onTelegramClick = onTelegramClick,
        onRedditClick = onRedditClick
    )
}

/**
 * Stateless layout. All callbacks default to empty lambdas so it can be rendered without a context
 * or back stack.
 */
@Composable
private fun AboutScreenContent(
    onBackClick: () -> Unit = {},
    onRequestFeatureClick: () -> Unit = {},
    onReportBugClick: () -> Unit = {},
    onRateAppClick: () -> Unit = {},
    onShareAppClick: () -> Unit = {},
    onTelegramClick: () -> Unit = {},
    onRedditClick: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.about_title),
                showNavigationIcon = true,
                onNavigationClick = onBackClick
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives this column the height left in the bounded outer column. That
            // bounded height is what lets verticalScroll scroll the cards when they exceed the
            // screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.about_app_description),
                    modifier = Modifier.padding(horizontal = 24.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )

                // Expressive Link Cards
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(top = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Cards appear top to bottom in the order declared here, separated by the
                    // parent's 12.dp spacing.
                    AboutLinkCard(
                        title = stringResource(R.string.about_request_feature),
                        imageVector = Icons.Rounded.Lightbulb,
                        onClick = onRequestFeatureClick
                    )

                    AboutLinkCard(
                        title = stringResource(R.string.about_report_bug),
                        imageVector = Icons.Rounded.BugReport,
                        onClick = onReportBugClick
                    )

                    AboutLinkCard(
                        title = stringResource(R.string.about_reddit),
                        imageVector = Icons.Rounded.Forum,
                        onClick = onRedditClick
                    )

                    AboutLinkCard(
                        title = stringResource(R.string.about_telegram),
                        imageVector = Icons.Rounded.Send,
                        onClick = onTelegramClick
                    )

                    AboutLinkCard(
                        title = stringResource(R.string.about_rate_app),
                        imageVector = Icons.Rounded.Star,
                        onClick = onRateAppClick
                    )

                    AboutLinkCard(
                        title = stringResource(R.string.about_share_app),
                        imageVector = Icons.Rounded.Share,
                        onClick = onShareAppClick
                    )
                }

                // What's New in version text
                Text(
                    text = stringResource(R.string.whats_new_version, "0.9.37"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Renders the layout inside the app theme using only the default no-op callbacks.
 */
@Composable
private fun AboutScreenPreview() {
    AppTheme {
        AboutScreenContent()
    }
}
