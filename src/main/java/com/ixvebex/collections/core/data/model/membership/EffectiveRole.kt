/*
 * Models a user's access to a collection as owner, a member holding a Role, or none.
 */
package com.ixvebex.collections.core.data.model.membership

sealed class EffectiveRole {
    data object Owner : EffectiveRole()
    data class Member(val role: Role) : EffectiveRole()
    data object None : EffectiveRole()
}
