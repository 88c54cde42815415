/*
 * Holds a signed-in user's id, optional email, and anonymous flag.
 */
package com.ixvebex.collections.core.auth

data class AuthUser(
    val id: String,
    val email: String? = null,
    val isAnonymous: Boolean = false,
)
