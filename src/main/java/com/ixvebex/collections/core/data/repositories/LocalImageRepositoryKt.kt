/*
 * Shared constants: the image reference prefix and the storage folder name.
 */
package com.ixvebex.collections.core.data.repositories

const val LOCAL_PREFIX = "local://"

const val LOCAL_IMAGES_DIR = "local_images"
