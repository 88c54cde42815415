/*
 * Shows the auto-backup screen. AutoBackupScreen gets a view model from DI and collects its isPro
 * and lastBackupTimestamp flows as Compose state. It logs an analytics signal on entry and passes
 * the values to the stateless AutoBackupContent. AutoBackupContent shows either the pro
 * description with an optional last-backup line, or the free description with an upgrade button.
 * That button's callback logs a click and pushes the paywall key onto the navigation back stack.
 */
package com.ixvebex.collections.ui.autobackup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.formatDateTime

@Composable
fun AutoBackupScreen() {
    val store = LocalNavBackStackStore.current
    // The factory lambda runs only when no view model of this type exists for the current owner,
    // so DI is asked once and the instance survives recomposition.
    val model = viewModel { DI.provideAutoBackupViewModel() }
    val isPro by model.isPro.collectAsState()
    val lastBackupTimestamp by model.lastBackupTimestamp.collectAsState()

    // Keyed on Unit, the signal fires once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { AppAnalytics.signal("auto_backup_screen_enter") }

    // With enabled set to false this handler never intercepts system back, so the lambda does not
    // run and back presses go to other handlers; only the top bar button calls navigateBack here.
    BackHandler(enabled = false) { store.navigateBack() }

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.auto_backup_title),
                showBackButton = true,
                onBackClick = { store.navigateBack() },
            )
        },
        content = { innerPadding ->
            AutoBackupContent(
                isPro = isPro,
                lastBackupTimestamp = lastBackupTimestamp,
                onUpgradeClick = {
                    AppAnalytics.signal("auto_backup_upgrade_click")
                    store.navigate(PaywallNavKey())
                },
                modifier = Modifier.padding(innerPadding))
        }
    )
}

/**
 * Takes plain values and a callback instead of the view model, which lets the previews below
 * render it directly.
 */
@Composable
fun AutoBackupContent(
    isPro: Boolean,
    lastBackupTimestamp: Long?,
    onUpgradeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.auto_backup_title),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(8.dp))
                // Pro users get the description and backup info; everyone else gets the free text
                // and the upgrade action.
                if (isPro) {
                    Text(
                        text = stringResource(R.string.auto_backup_description_pro),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // When the timestamp is null the spacer and last-backup line are left out
                    // entirely.
                    if (lastBackupTimestamp != null) {
                        Spacer(Modifier.height(4.dp))
                        // Keyed on the timestamp, so formatting reruns only when a new backup time
                        // arrives, not on each recomposition.
                        val lastBackupText = remember(lastBackupTimestamp) {
                            lastBackupTimestamp.formatDateTime()
                        }
                        // The formatted date is passed as the format argument of the
                        // auto_backup_last string resource.
                        Text(
                            text = stringResource(R.string.auto_backup_last, lastBackupText),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else {
                    Text(stringResource(R.string.auto_backup_description_free), style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        // The button does no work itself; it only forwards to onUpgradeClick,
                        // which the screen uses for analytics and the paywall.
                        TextButton(onClick = onUpgradeClick, content = { Text("Upgrade") })
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun AutoBackupScreenPreview(){
    AppTheme {
        AutoBackupContent(false, null, {})
    }
}

@Preview
@Composable
private fun AutoBackupScreenProPreview(){
    AppTheme {
        // 36000000 ms is 10 hours, so the preview shows a last backup 10 hours before the current
        // time.
        AutoBackupContent(true, System.currentTimeMillis()-36000000, {})
    }
}
