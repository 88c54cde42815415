/*
 * Shows a list of images full screen, one per page of a horizontal pager, each loaded from the URL
 * that getImageUrl builds for its path and shown as a zoomable image. A top bar with a back button
 * sits above the pager. Both that button and the system back gesture pop the back stack taken from
 * the composition local. The pager's current page feeds a 1-based indicator, shown only when there
 * are two or more images.
 */
package com.ixvebex.collections.ui.imageviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ImageIndicator
import com.ixvebex.collections.core.components.ZoomableImage
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Full-screen swipeable image viewer.
 */
@Composable
fun ImageViewerScreen(
    imagePaths: List<String>,
    initialImageIndex: Int = 0,
    getImageUrl: (String) -> String,
) {

    // The back-stack store comes from a composition local, so this screen must be composed under a
    // provider for LocalNavBackStackStore.
    val navigationStore = LocalNavBackStackStore.current

    // pageCount is a lambda, so the pager reads imagePaths.size each time it needs the count.
    // initialImageIndex is zero-based and is used only when the remembered state is first created.
    val pagerState = rememberPagerState(
        initialPage = initialImageIndex,
        pageCount = { imagePaths.size }
    )

    // Handle system back
    AppBackPressHandler(enabled = true) {
        // Makes the same call as the top bar's back button, so both ways out behave alike.
        navigationStore.navigateBack()
    }

    // innerPadding from the Scaffold is applied to the Box so the pager is laid out below the top
    // bar.
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.image),
                showBackButton = true,
                onBackClick = { navigationStore.navigateBack() }
            )
        },
        content = { innerPadding ->


            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(MaterialTheme.colorScheme.surface)
            ) {

                // Image pager
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize()
                ) { page ->

                    ZoomableImage(
                        model = getImageUrl(imagePaths[page]),
                        contentDescription = stringResource(R.string.image),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }

                // Page indicator if more than one image
                if (imagePaths.size > 1) {
                    // currentPage is zero-based, hence the +1: on page index 2 of 5 images, the
                    // indicator gets 3 and 5. It is placed after the pager in the Box, so it draws
                    // over the image at the bottom center.
                    ImageIndicator(
                        currentPage = pagerState.currentPage + 1,
                        totalPages = imagePaths.size,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(16.dp)
                    )
                }
            }

        }
    )
}

@PreviewLightDark
@Composable
private fun ImageViewerScreenPreview() = AppTheme {
}
