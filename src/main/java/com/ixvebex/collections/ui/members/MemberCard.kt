/*
 * Renders one member as a clickable card with an icon, a name block and an optional line
 * summarising the collections the member can reach. MemberCard picks the title from the alias or
 * the email, then hands MemberRoleInfo to formatRoleDescription. That function branches on the
 * collection count and uses formatMultipleCollectionsDescription and formatRoleName to build
 * localized text from string resources. All three formatters are composable because stringResource
 * is itself a composable call. Three previews exercise the alias, no-alias and no-info paths.
 */
package com.ixvebex.collections.ui.members

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Tap and long-press go to onClick and onLongClick; onClick defaults to a no-op while onLongClick
 * must be supplied. When info is null the role line is left out entirely, and when its collection
 * list is empty the line switches to the theme's error color.
 */
@Composable
fun MemberCard(
    member: Member,
    info: MemberRoleInfo? = null,
    onClick: () -> Unit = { },
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied to the Card and then widened to full width, so the caller
    // can add spacing or sizing outside the card.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The click handlers sit on the Row before the padding is applied, so the whole 16dp
        // padded area, not only the text, reacts to taps and long presses.
        Row(
            modifier = Modifier
                .combinedClickable(
                    onClick = onClick,
                    onLongClick = onLongClick
                )
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Icon
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.outline_passkey_24),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            // Content
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Name and email
                if (member.alias != null) {
                    // Show alias as main text and email as secondary
                    Text(
                        text = member.alias,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis
                    )
                    // With an alias present, the email moves to this smaller, muted second line so
                    // both stay visible.
                    Text(
                        text = member.email,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    // Show email as main text
                    Text(
                        text = member.email,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // Role description (if role info is available)
                info?.let { roleInfo ->
                    val description = formatRoleDescription(roleInfo)
                    // The color check repeats the emptiness test in formatRoleDescription, so the
                    // error color and the no-collections text always appear together.
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (roleInfo.collections.isEmpty()) {
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Chooses wording by list size. Zero yields the no-collections string, one yields a single
 * role-in-collection phrase, and two or more go to formatMultipleCollectionsDescription, which
 * therefore never receives fewer than two entries from here.
 */
@Composable
private fun formatRoleDescription(info: MemberRoleInfo): String {
    return if (info.collections.isEmpty()) {
        // Revoked access
        stringResource(R.string.member_no_collections)
    } else if (info.collections.size == 1) {
        // Single collection: show Role + Collection Name
        val access = info.collections.first()
        // The role label is passed first and the collection name second, matching the argument
        // order used for member_role_in_collection everywhere in this file.
        stringResource(
            R.string.member_role_in_collection,
            formatRoleName(access.role),
            access.collectionName
        )
    } else {
        // Multiple collections: show first 2 collections + "and more"
        formatMultipleCollectionsDescription(info.collections)
    }
}

@Composable
private fun formatMultipleCollectionsDescription(collections: List<CollectionAccess>): String {
    // Only the first two entries are spelled out, in list order; take(2) also copes with shorter
    // lists without throwing.
    val first2 = collections.take(2)
    val descriptions = first2.map {
        stringResource(
            R.string.member_role_in_collection,
            formatRoleName(it.role),
            it.collectionName
        )
    }

    // For five collections, two phrases are joined with ", " and the more-text receives 5 - 2 = 3.
    // With exactly two, only the joined phrases are returned, with no suffix.
    return if (collections.size > 2) {
        val remainingCount = collections.size - 2
        val remainingText = stringResource(R.string.member_multiple_collections_more, remainingCount)
        // The suffix is appended after a single space rather than the comma separator used between
        // phrases.
        descriptions.joinToString(", ") + " $remainingText"
    } else {
        descriptions.joinToString(", ")
    }
}

/**
 * A null role falls back to the viewer label, so a missing role reads as view access. The when has
 * no else branch, so adding a Role constant will not compile until it gets a case here.
 */
@Composable
private fun formatRoleName(role: Role?): String {
    return when (role) {
        Role.EDITOR -> stringResource(R.string.member_role_editor)
        Role.VIEWER -> stringResource(R.string.member_role_viewer)
        null -> stringResource(R.string.member_role_viewer)
    }
}

/**
 * Shows an aliased member with two collections in light and dark themes, which hits the two-entry
 * path without a more-suffix.
 */
@PreviewLightDark()
@Composable
private fun MemberCardPreview() {
    AppTheme {
        MemberCard(
            member = Member(
                id = "1",
                email = "user@example.com",
                alias = "John Doe",
                ownerId = "owner1",
                userId = "uid123",
                createdAt = "2024-01-15"
            ),
            info = MemberRoleInfo(
                collections = listOf(
                    CollectionAccess(
                        collectionName = "Work Projects",
                        role = Role.EDITOR
                    ),
                    CollectionAccess(
                        collectionName = "Personal",
                        role = Role.VIEWER
                    )
                )
            ),
            onLongClick = {}
        )
    }
}

/**
 * Covers the email-as-title path together with the single-collection phrase.
 */
@Preview()
@Composable
private fun MemberCardWithoutAliasPreview() {
    AppTheme {
        MemberCard(
            member = Member(
                id = "2",
                email = "editor@example.com",
                alias = null,
                ownerId = "owner1",
                userId = "uid456",
                createdAt = "2024-01-15"
            ),
            info = MemberRoleInfo(
                collections = listOf(
                    CollectionAccess(
                        collectionName = "Shared Collection",
                        role = Role.EDITOR
                    )
                )
            ),
            onLongClick = {}
        )
    }
}

/**
 * Passes null info, so only the alias and email lines render and no role line appears.
 */
@Preview()
@Composable
private fun MemberCardRevokedAccessPreview() {
    AppTheme {
        MemberCard(
            member = Member(
                id = "3",
                email = "invited@example.com",
                alias = "Pending User",
                ownerId = "owner1",
                userId = "uid0",
                createdAt = "2024-01-15"
            ),
            info = null,
            onLongClick = {}
        )
    }
}
