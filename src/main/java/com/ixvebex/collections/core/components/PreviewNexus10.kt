package com.ixvebex.collections.core.components

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/** Preview on a Nexus 10 tablet. */
@Preview(device = Devices.NEXUS_10)
annotation class PreviewNexus10
