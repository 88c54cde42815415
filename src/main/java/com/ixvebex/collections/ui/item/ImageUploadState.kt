/*
 * Image upload states; success carries the stored image path as a String.
 */
package com.ixvebex.collections.ui.item

sealed class ImageUploadState {
    data object Uploading : ImageUploadState()
    data class Success(val imagePath: String) : ImageUploadState()
}
