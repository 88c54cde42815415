package com.ixvebex.collections.core.permissions

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.model.membership.EffectiveRole
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PermissionsManager(
    private val authManager: IAuthManager,
    private val membershipRepository: MembershipRepository,
    private val collectionsRepository: CollectionsRepository,
) {

    // Cache for quick permission checks: "userId_collectionId" -> PermissionsSet
    private val permissionsCache = mutableMapOf<String, PermissionsSet>()

    // Cache collection ownership: "collectionId" -> ownerUserId
    private val ownerCache = mutableMapOf<String, String>()

    // Mutex to protect concurrent access to cache
    private val cacheMutex = Mutex()

    // Maximum number of cached permission entries
    private val maxCacheSize = 100

    /**
     * The user id is part of the key, so entries stored for one user never match lookups for
     * another, e.g. "u1_c9".
     */
    private fun getCacheKey(collectionId: String, userId: String): String = "${userId}_${collectionId}"

    /**
     * Map a Role to its permissions
     */
    private fun mapRoleToPermissions(role: com.ixvebex.collections.core.data.model.membership.Role?): PermissionsSet {
        return when (role) {
            com.ixvebex.collections.core.data.model.membership.Role.EDITOR -> PermissionsSet.EDITOR_PERMISSIONS
            com.ixvebex.collections.core.data.model.membership.Role.VIEWER -> PermissionsSet.VIEWER_PERMISSIONS
            null -> PermissionsSet.NO_PERMISSIONS
        }
    }

    /**
     * Initialize permissions for the current user across all collections
     */
    suspend fun init() {
        val user = authManager.getCurrentUser()

        // Guest users have nothing to cache
        if (user.isAnonymous) return

        // Fetch all collections and memberships
        val collections = collectionsRepository.getCollections()
        val memberships = membershipRepository.getMembershipsByUserId(user.id)

        // Data is fetched before locking; clearing and refilling under one lock means readers
        // never see a half-rebuilt cache.
        cacheMutex.withLock {
            // Clear existing cache
            permissionsCache.clear()
            ownerCache.clear()

            // Cache ownership and permissions for each collection
            collections.forEach { collection ->
                // Cache ownership
                ownerCache[collection.id] = collection.userId

                // Cache permissions
                val cacheKey = getCacheKey(collection.id, user.id)
                // A collection with no membership row gives a null role, which maps to no
                // permissions unless the user owns it.
                val role = memberships.find { it.collectionId == collection.id }?.role
                val permissions = resolvePermissions(user.id, collection.userId, role)
                putInCache(cacheKey, permissions)
            }
        }
    }

    /**
     * Resolve permissions for a user based on ownership and role
     */
    private fun resolvePermissions(
        currentUserId: String,
        ownerId: String,
        membershipRole: com.ixvebex.collections.core.data.model.membership.Role?,
    ): PermissionsSet {
        // Owner check
        if (currentUserId == ownerId) {
            return PermissionsSet.OWNER_PERMISSIONS
        }

        // Member permissions mapping
        return mapRoleToPermissions(membershipRole)
    }

    /**
     * Helper to put in cache with size limit
     */
    private fun putInCache(key: String, value: PermissionsSet) {
        // Evict the oldest entry once the limit is reached
        if (permissionsCache.size >= maxCacheSize) {
            // mutableMapOf keeps insertion order, so this drops the earliest inserted key: with
            // 100 entries, adding a 101st removes the first one stored.
            permissionsCache.remove(permissionsCache.keys.first())
        }
        permissionsCache[key] = value
    }

    /**
     * Get collection owner ID (with caching)
     */
    private suspend fun getCollectionOwnerId(collectionId: String): String {
        // Check cache first
        cacheMutex.withLock {
            // Returning from inside withLock still releases the mutex.
            ownerCache[collectionId]?.let { return it }
        }

        // The fetch runs outside the lock so the mutex is never held across repository calls;
        // concurrent misses may both fetch and store the same owner.
        val collections = collectionsRepository.getCollections()
        val collection = collections.find { it.id == collectionId }
            ?: throw IllegalArgumentException("Collection not found: $collectionId")

        // Store in cache
        cacheMutex.withLock {
            ownerCache[collectionId] = collection.userId
        }

        return collection.userId
    }

    /**
     * Get permissions for a specific collection
     */
    private suspend fun getCollectionPermissions(collectionId: String): PermissionsSet {
        val user = authManager.getCurrentUser()

        // Guest users get full owner permissions on every collection, with no ownership or
        // membership lookup.
        if (user.isAnonymous) {
            return PermissionsSet.OWNER_PERMISSIONS
        }

        // Throws IllegalArgumentException for an unknown collection before the permissions cache
        // is checked.
        val collectionOwnerId = getCollectionOwnerId(collectionId)
        val cacheKey = getCacheKey(collectionId, user.id)

        // Check cache first
        cacheMutex.withLock {
            permissionsCache[cacheKey]?.let { return it }
        }

        // If not cached, fetch and cache
        val memberships = membershipRepository.getMembershipsByUserId(user.id)
        val role = memberships.find { it.collectionId == collectionId }?.role
        val permissions = resolvePermissions(user.id, collectionOwnerId, role)

        // Store in cache for future use
        cacheMutex.withLock {
            putInCache(cacheKey, permissions)
        }

        return permissions
    }

    /**
     * Check if user has a specific permission for a collection
     */
    private fun hasPermission(collectionId: String, permission: Permission): Boolean = runBlocking {
        getCollectionPermissions(collectionId).hasPermission(permission)
    }

    // Item permissions
    fun canViewItems(collectionId: String): Boolean = hasPermission(collectionId, Permission.ViewItems)

    fun canCreateItems(collectionId: String): Boolean = hasPermission(collectionId, Permission.CreateItems)

    fun canEditItems(collectionId: String): Boolean = hasPermission(collectionId, Permission.EditItems)

    fun canDeleteItems(collectionId: String): Boolean = hasPermission(collectionId, Permission.DeleteItems)

    // Collection settings
    fun canManageFields(collectionId: String): Boolean = hasPermission(collectionId, Permission.ManageFields)

    fun canEditCollection(collectionId: String): Boolean = hasPermission(collectionId, Permission.Edit)

    fun canDeleteCollection(collectionId: String): Boolean = hasPermission(collectionId, Permission.Delete)

    // Collaboration
    fun canManageMembers(collectionId: String): Boolean = hasPermission(collectionId, Permission.ManageMembers)

    suspend fun isOwner(collectionId: String): Boolean {
        val user = authManager.getCurrentUser()
        // Guests count as owners, matching the guest rule in getCollectionPermissions.
        if (user.isAnonymous) return true

        val ownerId = getCollectionOwnerId(collectionId)
        return user.id == ownerId
    }

    suspend fun getEffectiveRole(collectionId: String): EffectiveRole {
        if (isOwner(collectionId)) {
            return EffectiveRole.Owner
        }

        // The role is read from the repository on each call; the permissions cache is not
        // consulted here.
        val currentUser = authManager.getCurrentUser()
        val memberships = membershipRepository.getMembershipsByUserId(currentUser.id)
        val role = memberships.find { it.collectionId == collectionId }?.role

        return role?.let { EffectiveRole.Member(it) }
            ?: EffectiveRole.None
    }

    suspend fun clearCache() {
        cacheMutex.withLock {
            permissionsCache.clear()
            ownerCache.clear()
        }
    }

}
