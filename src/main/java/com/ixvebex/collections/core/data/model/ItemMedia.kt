package com.ixvebex.collections.core.data.model

/**
 * A media file attached to an item or a folder.
 */
data class ItemMedia(
    val id: String,
    val collectionId: String,
    val itemId: String,
    /** null/"" = item media, [OWNER_TYPE_FOLDER] = folder media. */
    val ownerType: String? = null,
    val fieldId: String? = null,
    val path: String,
    val isPrimary: Boolean = false,
    val sortIndex: Long = 0L,
    val createdBy: String,
    val createdAt: String,
) {
    /**
     * Null and empty both mean item media; any ownerType other than those and "folder" leaves both
     * flags false.
     */
    val isItemMedia: Boolean get() = ownerType.isNullOrEmpty()
    val isFolderMedia: Boolean get() = ownerType == OWNER_TYPE_FOLDER

    companion object {
        const val OWNER_TYPE_FOLDER = "folder"
    }
}
