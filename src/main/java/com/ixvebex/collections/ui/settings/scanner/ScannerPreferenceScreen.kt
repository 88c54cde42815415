package com.ixvebex.collections.ui.settings.scanner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.constants.BarcodeFormats
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore

/** Barcode formats the scanner looks for, stored in user_settings; all are on until some are turned off. */
@Composable
fun ScannerPreferenceScreen() {
    val store = LocalNavBackStackStore.current
    val viewModel: ScannerPreferenceViewModel = viewModel { DI.provideScannerPreferenceViewModel() }
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    AppBackPressHandler(onBack = { store.navigateBack() })

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.settings_barcode_scanner_title),
                showBackButton = true,
                onBackClick = { store.navigateBack() },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding)) {
            if (uiState.isBarcodeFormatsLoading) {
                LoadingIndicator()
            } else {
                ScannerPreferenceScreenContent(uiState.selectedBarcodeFormats, viewModel::toggleBarcodeFormat)
            }
        }
    }
}

@Composable
fun ScannerPreferenceScreenContent(selectedFormats: List<String>, onToggle: (String) -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        FormatGroup(stringResource(R.string.barcode_formats_linear), BarcodeFormats.LINEAR_FORMATS, selectedFormats, onToggle)
        FormatGroup(stringResource(R.string.barcode_formats_2d), BarcodeFormats.TWO_D_FORMATS, selectedFormats, onToggle)
    }
}

@Composable
private fun FormatGroup(title: String, formats: List<String>, selectedFormats: List<String>, onToggle: (String) -> Unit) {
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
    formats.forEach { format ->
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onToggle(format) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = format in selectedFormats, onCheckedChange = { onToggle(format) })
            Text(format.replace('_', ' '))
        }
    }
}
