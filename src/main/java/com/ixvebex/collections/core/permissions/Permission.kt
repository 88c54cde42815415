package com.ixvebex.collections.core.permissions

/**
 * Sealed class defining all permissions for shared collections.
 */
sealed class Permission {
    // Item permissions
    data object ViewItems : Permission()
    data object CreateItems : Permission()
    data object EditItems : Permission()
    data object DeleteItems : Permission()

    // Collection metadata permissions
    data object Edit : Permission()
    data object Delete : Permission()
    data object ManageFields : Permission()
    data object ManageMembers : Permission()
}
