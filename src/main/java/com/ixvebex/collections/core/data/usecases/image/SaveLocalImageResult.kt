/*
 * Pairs the stored media id with the path of the image's local copy.
 */
package com.ixvebex.collections.core.data.usecases.image

data class SaveLocalImageResult(
    val mediaId: String,
    val localPath: String
)
