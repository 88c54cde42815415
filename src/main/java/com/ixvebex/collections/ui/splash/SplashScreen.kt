/*
 * Renders the splash screen as an empty Scaffold; the public entry point and the preview share one
 * private content function.
 */
package com.ixvebex.collections.ui.splash

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun SplashScreen() {
    SplashScreenContent()
}

@Composable
private fun SplashScreenContent() {
    Scaffold {
    }
}

@Preview
@Composable
fun SplashScreenPreview() {
    SplashScreenContent()
}
