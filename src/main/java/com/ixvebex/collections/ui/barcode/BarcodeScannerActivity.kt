package com.ixvebex.collections.ui.barcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Full-screen barcode scanner: a CameraX preview analysed by ML Kit, limited to the formats given in
 * [createIntent]. On the first detected code it finishes with RESULT_OK and the value in the extra
 * [EXTRA_SCANNED_VALUE]; closing it gives RESULT_CANCELED. The CAMERA permission is asked for first,
 * with a rationale dialog, and a settings dialog once it has been refused.
 */
class BarcodeScannerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val formats = intent.getStringArrayListExtra(EXTRA_ALLOWED_FORMATS).orEmpty()

        setContent {
            AppTheme {
                var hasPermission by remember {
                    mutableStateOf(
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED
                    )
                }
                var showRationale by remember { mutableStateOf(false) }
                var showDenied by remember { mutableStateOf(false) }
                var isProcessing by remember { mutableStateOf(false) }

                val permissionLauncher = rememberLauncherForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { granted ->
                    hasPermission = granted
                    showDenied = !granted
                }

                LaunchedEffect(Unit) {
                    if (!hasPermission) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) showRationale = true
                        else permissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }

                Scaffold(
                    containerColor = Color.Black,
                    topBar = {
                        TopAppBar(
                            title = scanBarcodeTitle,
                            navigationIcon = { IconButton(onClick = { finish() }, content = closeIcon) },
                            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black),
                        )
                    }
                ) { padding ->
                    Box(Modifier.fillMaxSize().padding(padding)) {
                        if (hasPermission) {
                            CameraXPreview(
                                supportedFormats = formats,
                                onBarcodeDetected = { value ->
                                    // Only the first detection counts.
                                    if (!isProcessing) {
                                        isProcessing = true
                                        setResult(RESULT_OK, Intent().putExtra(EXTRA_SCANNED_VALUE, value))
                                        finish()
                                    }
                                },
                                isProcessing = isProcessing,
                            )
                        }
                    }
                }

                if (showRationale) {
                    AlertDialog(
                        onDismissRequest = { finish() },
                        text = rationaleText,
                        confirmButton = {
                            TextButton(onClick = {
                                showRationale = false
                                permissionLauncher.launch(Manifest.permission.CAMERA)
                            }, content = rationaleOkButtonText)
                        },
                        dismissButton = { TextButton(onClick = { finish() }, content = rationaleCancelButtonText) },
                    )
                }

                if (showDenied) {
                    AlertDialog(
                        onDismissRequest = { finish() },
                        text = deniedRationaleText,
                        confirmButton = {
                            TextButton(onClick = {
                                startActivity(
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                                )
                                finish()
                            }, content = settingsButtonText)
                        },
                        dismissButton = { TextButton(onClick = { finish() }, content = deniedCancelButtonText) },
                    )
                }
            }
        }
    }

    companion object {
        /** The result extra the callers read the scanned code from. */
        const val EXTRA_SCANNED_VALUE = "scanned_value"
        private const val EXTRA_ALLOWED_FORMATS = "allowed_formats"

        fun createIntent(context: Context, allowedFormats: List<String>): Intent =
            Intent(context, BarcodeScannerActivity::class.java)
                .putStringArrayListExtra(EXTRA_ALLOWED_FORMATS, ArrayList(allowedFormats))
    }
}
