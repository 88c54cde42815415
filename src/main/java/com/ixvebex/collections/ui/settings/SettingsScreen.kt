/*
 * Builds the settings hub: a scaffold with a titled top bar over a scrolling column of five cards,
 * each opening one settings destination. SettingsScreen reads the navigation store from a
 * composition local, logs an analytics signal on entry, and sends both system back and the top
 * bar's back button to navigateBack. SettingsScreenContent holds no state and only receives click
 * lambdas from its caller, which lets the preview render it without any store.
 */
package com.ixvebex.collections.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Backup
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.navigation.AutoBackupNavKey
import com.ixvebex.collections.core.navigation.BarcodeSettingsNavKey
import com.ixvebex.collections.core.navigation.ExportBackupNavKey
import com.ixvebex.collections.core.navigation.GeneralSettingsNavKey
import com.ixvebex.collections.core.navigation.ImportBackupNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun SettingsScreen() {
  // The store comes from LocalNavBackStackStore rather than a parameter, so this screen must be
  // composed beneath a provider of that local.
  val store = LocalNavBackStackStore.current

  // Keyed on Unit, the signal fires once each time the screen enters composition, not on every
  // recomposition; leaving and coming back logs it again.
  LaunchedEffect(Unit) { AppAnalytics.signal("settings_screen_enter") }

  // System back calls the same store method as the top bar arrow, so both exits leave the back
  // stack in the same state.
  BackHandler { store.navigateBack() }

  Scaffold(
    topBar = {
      BasicTopAppBar(
        title = stringResource(R.string.settings),
        showBackButton = true,
        onBackClick = { store.navigateBack() }
      )
    },
    content = { innerPadding ->
      SettingsScreenContent(
        modifier = Modifier.padding(innerPadding),
        onGeneralSettingsClick = { store.navigate(GeneralSettingsNavKey) },
        onBarcodeSettingsClick = { store.navigate(BarcodeSettingsNavKey) },
        onAutoBackupClick = { store.navigate(AutoBackupNavKey) },
        onExportBackupClick = { store.navigate(ExportBackupNavKey) },
        onImportBackupClick = { store.navigate(ImportBackupNavKey) }
      )
    }
  )
}

/**
 * Every callback defaults to a no-op, so the preview can call this with no arguments; the order of
 * the cards below is their order on screen.
 */
@Composable
private fun SettingsScreenContent(
  modifier: Modifier = Modifier,
  onGeneralSettingsClick: () -> Unit = {},
  onBarcodeSettingsClick: () -> Unit = {},
  onAutoBackupClick: () -> Unit = {},
  onExportBackupClick: () -> Unit = {},
  onImportBackupClick: () -> Unit = {}
) {
  // Scrolling keeps all five cards reachable when their total height exceeds the screen.
  Column(
    modifier = modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
  ) {
    // Each card pads 8dp above and below, so neighbouring cards end up 16dp apart (8 + 8),
    // matching the 16dp side margins.
    SettingCard(
      title = stringResource(R.string.settings_general_title),
      subtitle = stringResource(R.string.settings_general_subtitle),
      icon = Icons.Rounded.Settings,
      onClick = onGeneralSettingsClick,
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
    SettingCard(
      title = stringResource(R.string.settings_barcode_scanner_title),
      subtitle = stringResource(R.string.settings_barcode_scanner_subtitle),
      icon = Icons.Rounded.QrCodeScanner,
      onClick = onBarcodeSettingsClick,
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
    SettingCard(
      title = stringResource(R.string.auto_backup_title),
      subtitle = stringResource(R.string.export_backup_description),
      icon = Icons.Rounded.Schedule,
      onClick = onAutoBackupClick,
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
    SettingCard(
      title = stringResource(R.string.export_backup_title),
      subtitle = stringResource(R.string.export_backup_description),
      icon = Icons.Rounded.Backup,
      onClick = onExportBackupClick,
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
    SettingCard(
      title = stringResource(R.string.import_backup_title),
      subtitle = stringResource(R.string.import_backup_description),
      icon = Icons.Rounded.Restore,
      onClick = onImportBackupClick,
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
  }
}

@Preview
@Composable
private fun SettingsScreenPreview() {
  // AppTheme wraps the preview so cards render with the app's colours and typography instead of
  // plain defaults.
  AppTheme {
    SettingsScreenContent()
  }
}
