/*
 * Draws one square home-screen card for a collection, showing an optional emoji, the name, an item
 * count and, depending on the viewer's EffectiveRole, an extra role or member-count line. The
 * background is tinted from the collection's color string, or falls back to the theme surface.
 * Every text and icon tint is derived from a color that contrasts with that background. Taps and
 * long presses go straight to the caller's lambdas, and a preview renders one owner card inside
 * AppTheme.
 */
package com.ixvebex.collections.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.getContrastingTextColor
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.membership.EffectiveRole
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.theme.LocalIsDarkTheme

@Composable
fun CollectionCard(
    collection: Collection,
    effectiveRole: EffectiveRole,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A non-null color must be a string android.graphics.Color.parseColor accepts, such as
    // "#RRGGBB". The Card's own container stays the theme surface, so this translucent tint is
    // painted over it: dark theme keeps 0.8 of the color and light theme 0.5.
    val containerColor = collection.color?.let {
        Color(android.graphics.Color.parseColor(it)).copy(alpha = if (LocalIsDarkTheme.current) 0.8f else 0.5f)
    } ?: MaterialTheme.colorScheme.surface
    // The contrast is computed from the translucent tint rather than from the blended result, then
    // softened to 90% opacity for all labels and icons below.
    val contentColor = containerColor.getContrastingTextColor().copy(alpha = 0.9f)

    Card(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        // Background and click handling come before padding in the chain, so the tint and the tap
        // target cover the whole card, including the 16dp inset.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier
                .fillMaxSize()
                .background(containerColor)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // With no emoji, nothing is emitted here, and the name moves up to the top without an
            // empty gap.
            collection.emoji?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.displayMedium.copy(fontSize = 38.sp),
                )
            }

            // Long names are capped at two lines and end in an ellipsis, so the square card keeps
            // room for the count rows.
            Text(
                text = collection.name,
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontSize = 17.sp
                ),
                maxLines = 2
            )

            // Chooses the second info line. A member sees their own role, an owner sees how many
            // members share the collection, and None gets nothing.
            val extraLabel: String? = when (effectiveRole) {
                is EffectiveRole.Member -> when (effectiveRole.role) {
                    Role.EDITOR -> stringResource(R.string.member_role_editor)
                    Role.VIEWER -> stringResource(R.string.member_role_viewer)
                }

                // An owner with memberCount 3 gets the plural form for 3 with 3 formatted in. An
                // owner with memberCount 0 gets null, so no member row is drawn.
                EffectiveRole.Owner -> {
                    if (collection.memberCount > 0)
                        // The converted Int only picks the plural category; the raw memberCount is
                        // what fills the format argument.
                        pluralStringResource(
                            id = R.plurals.collection_members_count,
                            count = collection.memberCount.toInt(),
                            collection.memberCount
                        )
                    else null
                }

                // No label means the whole second row below is skipped.
                EffectiveRole.None -> null
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.outline_package_2_24),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp),
                        tint = contentColor
                    )
                    // The item count is always shown, including when it is zero, and uses the same
                    // plural lookup as the member count.
                    Text(
                        text = pluralStringResource(
                            id = R.plurals.collection_items_count,
                            count = collection.itemCount.toInt(),
                            collection.itemCount
                        ),
                        color = contentColor,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                // The role or member row is only composed when the role branch above produced a
                // label.
                extraLabel?.let {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // A single person icon marks the viewer's own role, and the group icon
                        // marks the owner's member count. None never reaches this point because
                        // its label is null.
                        Icon(
                            imageVector = when (effectiveRole) {
                                is EffectiveRole.Member -> Icons.Rounded.Person
                                else -> Icons.Rounded.People
                            },
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                            tint = contentColor
                        )
                        Text(
                            text = it,
                            color = contentColor,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview of an owner card with no color, so the surface fallback and the hidden member row both
 * show.
 */
@Preview
@Composable
private fun CollectionCardPreview() {
    AppTheme {
        CollectionCard(
            collection = Collection(
                id = "1",
                userId = "",
                name = "Vinyl Records",
                emoji = "🎵",
                color = null,
                memberCount = 0,
                itemCount = 12,
                createdAt = System.currentTimeMillis().toString(),
                updatedAt = System.currentTimeMillis().toString()
            ),
            effectiveRole = EffectiveRole.Owner,
            onClick = {},
            onLongClick = {}
        )
    }
}
