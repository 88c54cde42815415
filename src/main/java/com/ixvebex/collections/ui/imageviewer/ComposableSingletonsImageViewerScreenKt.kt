package com.ixvebex.collections.ui.imageviewer

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.ixvebex.collections.core.navigation.ProvidePreviewNavBackStackStore

/** Preview of the image viewer with two sample images. */
@Preview
@Composable
private fun ImageViewerScreenPreview() {
    ProvidePreviewNavBackStackStore {
        // getImageUrl is the identity, so each sample file name is used unchanged as its image URI.
        ImageViewerScreen(
            imagePaths = listOf("sample1.jpg", "sample2.jpg"),
            getImageUrl = { it },
        )
    }
}
