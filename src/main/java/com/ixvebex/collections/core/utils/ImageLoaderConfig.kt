/*
 * Creates a Coil ImageLoader tied to the application context rather than an Activity, with
 * crossfade turned on for loaded images.
 */
package com.ixvebex.collections.core.utils

import android.content.Context
import coil3.ImageLoader
import coil3.request.crossfade

/**
 * Builds the app's Coil image loader. Network fetching (OkHttp) and the file and content Uri
 * fetchers for local images are registered by Coil itself.
 */
object ImageLoaderConfig {
    fun create(context: Context): ImageLoader =
        ImageLoader.Builder(context.applicationContext)
            .crossfade(true)
            .build()
}
