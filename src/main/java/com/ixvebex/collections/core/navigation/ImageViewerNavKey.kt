package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation key for opening an image or a group of images in a viewer.
 * Carries a list of image paths and the index that should be
 * displayed when the viewer first opens.
 */
@Serializable
data class ImageViewerNavKey(
    val imagePaths: List<String>,
    val initialImageIndex: Int = 0
) : AppNavKey
