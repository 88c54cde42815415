/*
 * Maps stored status strings to MembershipStatus constants.
 */
package com.ixvebex.collections.core.data.model.membership

enum class MembershipStatus(val value: String) {
    ACTIVE("active"),
    REVOKED("revoked");

    companion object {
        /**
         * Exact, case-sensitive match, so "Active" or any unknown string returns null.
         */
        fun fromString(value: String): MembershipStatus? = values().find { it.value == value }
    }
}
