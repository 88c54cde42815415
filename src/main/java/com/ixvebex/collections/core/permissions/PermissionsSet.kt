package com.ixvebex.collections.core.permissions

/**
 * Data class representing a set of permissions.
 */
data class PermissionsSet(
    val permissions: Set<Permission> = emptySet()
) {
    /**
     * Check if user has a specific permission
     */
    fun hasPermission(permission: Permission): Boolean {
        // This is a plain membership test. No permission implies another, so a custom set may hold
        // EditItems without ViewItems.
        return permissions.contains(permission)
    }

    /**
     * Each preset contains the one before it: viewer is within editor, and editor is within owner.
     * Editors may change fields but not collection metadata, members or deletion.
     */
    companion object {
        /**
         * Viewer permissions (read-only)
         */
        val VIEWER_PERMISSIONS = PermissionsSet(
            setOf(
                Permission.ViewItems
            )
        )

        /**
         * Editor permissions (can manage items and fields)
         */
        val EDITOR_PERMISSIONS = PermissionsSet(
            setOf(
                Permission.ViewItems,
                Permission.CreateItems,
                Permission.EditItems,
                Permission.DeleteItems,
                Permission.ManageFields
            )
        )

        /**
         * Owner permissions (full control)
         */
        val OWNER_PERMISSIONS = PermissionsSet(
            setOf(
                Permission.ViewItems,
                Permission.CreateItems,
                Permission.EditItems,
                Permission.DeleteItems,
                Permission.ManageFields,
                Permission.Edit,
                Permission.Delete,
                Permission.ManageMembers
            )
        )

        /**
         * Non-member permissions (no access)
         */
        val NO_PERMISSIONS = PermissionsSet(emptySet())
    }
}
