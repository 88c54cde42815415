/*
 * Renders MemberCard in Compose previews for three cases: one collection, several collections with
 * mixed roles, and no collections. Each preview builds a Member and a MemberRoleInfo by hand and
 * passes no-op lambdas for the card's two callbacks, so no screen state or data layer is needed.
 */
package com.ixvebex.collections.ui.members

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.model.membership.Role

@Preview(showBackground = true)
@Composable
private fun MemberCardSingleCollectionPreview() {
    val member = Member("member1", "owner1", "user1", "member1@example.com", "John Doe", "2024-01-15")
    val roleInfo = MemberRoleInfo(listOf(CollectionAccess("My Collection", Role.EDITOR)))
    MemberCard(member, roleInfo, {}, {})
}

@Preview(showBackground = true)
@Composable
private fun MemberCardMultipleCollectionsPreview() {
    // Passes null for the fifth Member argument, so this preview shows how the card handles that
    // missing value.
    val member = Member("member2", "owner1", "user2", "member2@example.com", null, "2024-01-16")
    val roleInfo = MemberRoleInfo(
        listOf(
            CollectionAccess("Photos", Role.EDITOR),
            CollectionAccess("Books", Role.VIEWER),
            CollectionAccess("Music", Role.VIEWER)
        )
    )
    MemberCard(member, roleInfo, {}, {})
}

// Member without access to any collection
@Preview(showBackground = true)
@Composable
private fun MemberCardNoCollectionsPreview() {
    val member = Member("member3", "owner1", "user3", "revoked@example.com", "Former Member", "2024-01-16")
    val roleInfo = MemberRoleInfo(emptyList())
    MemberCard(member, roleInfo, {}, {})
}
