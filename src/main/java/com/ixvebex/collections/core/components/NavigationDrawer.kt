/*
 * Builds the app's modal navigation drawer. The public NavigationDrawer wraps Material3's
 * ModalNavigationDrawer: the caller owns the drawer state and screen content, and every user flag
 * and click callback is passed unchanged to the private NavigationDrawerContent, which lays out
 * the sheet. That content function holds the only local state, a flag for the sign-out
 * confirmation dialog. Tapping sign-out only raises that flag; onSignOutClick runs only after the
 * user confirms. drawerItemColors gives the main entries one shared palette, and the preview
 * renders the content with all default arguments.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemColors
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.BuildConfig
import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Every callback defaults to a no-op, so an entry whose callback is not passed still appears but
 * does nothing when tapped. Opening and closing depend only on the caller's drawerState, and
 * nothing here closes the drawer after an item is clicked.
 */
@Composable
fun NavigationDrawer(
    drawerState: DrawerState,
    content: @Composable (() -> Unit),
    modifier: Modifier = Modifier,
    userEmail: String? = null,
    isUserAnonymous: Boolean = true,
    isPro: Boolean = false,
    onSignOutClick: () -> Unit = {},
    onDebugClick: () -> Unit = {},
    onMembersClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onContactClick: () -> Unit = {},
    onAboutClick: () -> Unit = {},
    onUpgradeClick: () -> Unit = {},
) {
    ModalNavigationDrawer(
        drawerContent = {
            NavigationDrawerContent(
                userEmail = userEmail,
                isUserAnonymous = isUserAnonymous,
                isPro = isPro,
                onSignOutClick = onSignOutClick,
                onDebugClick = onDebugClick,
                onMembersClick = onMembersClick,
                onSettingsClick = onSettingsClick,
                onContactClick = onContactClick,
                onAboutClick = onAboutClick,
                onUpgradeClick = onUpgradeClick,
            )
        },
        modifier = modifier,
        drawerState = drawerState,
        content = content
    )
}


/**
 * Entries appear from top to bottom in this order: upgrade, members (signed-in users only),
 * settings, support, about, and debug (debug builds only). A weighted spacer then pushes the
 * account footer to the bottom of the sheet.
 */
@Composable
private fun NavigationDrawerContent(
    userEmail: String? = null,
    isUserAnonymous: Boolean = true,
    isPro: Boolean = false,
    onSignOutClick: () -> Unit = {},
    onDebugClick: () -> Unit = {},
    onMembersClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onContactClick: () -> Unit = {},
    onAboutClick: () -> Unit = {},
    onUpgradeClick: () -> Unit = {},
) {
    // This flag is held with remember rather than rememberSaveable, so it resets to false when
    // this composable leaves composition or the activity is recreated.
    var showSignOutDialog by remember { mutableStateOf(false) }

    // These strings are resolved here because the semantics blocks below are not composable
    // scopes, and stringResource cannot be called inside them. The visible labels still call
    // stringResource themselves.
    val membersTitle = stringResource(R.string.members_title)
    val settingsTitle = stringResource(R.string.settings)
    val supportTitle = stringResource(R.string.support)
    val aboutTitle = stringResource(R.string.about_title)
    val proTitle = stringResource(R.string.paywall_pro)
    val plansTitle = stringResource(R.string.plans_in_context_of_paywall)
    // Example: isPro = true gives the pro title, and isPro = false gives the plans title. The
    // label on the upgrade entry makes the same choice inline.
    val upgradeTitle = if (isPro) proTitle else plansTitle

    // The sheet has a fixed width of 280dp, whatever the screen size.
    ModalDrawerSheet(
        modifier = Modifier.width(280.dp),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            color = MaterialTheme.colorScheme.surface
        ) {
            // The column fills the full height, which lets the weighted spacer further down take
            // up all leftover space.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 8.dp, top = 32.dp, end = 8.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each entry's icon has a null contentDescription, and the entry itself sets
                // contentDescription through semantics. Accessibility services therefore read the
                // title once, not once for the icon and once for the text.
                NavigationDrawerItem(
                    label = { Text(if (isPro) proTitle else plansTitle) },
                    selected = false,
                    onClick = onUpgradeClick,
                    icon = { Icon(Icons.Default.Star, contentDescription = null) },
                    colors = drawerItemColors(),
                    modifier = Modifier.semantics {
                        contentDescription = upgradeTitle
                    },
                )
                // Anonymous users never see the members entry.
                if (!isUserAnonymous) {
                    NavigationDrawerItem(
                        label = { Text(stringResource(R.string.members_title)) },
                        selected = false,
                        onClick = onMembersClick,
                        icon = { Icon(Icons.Default.Person, contentDescription = null) },
                        colors = drawerItemColors(),
                        modifier = Modifier.semantics {
                            contentDescription = membersTitle
                        },
                    )
                }
                NavigationDrawerItem(
                    label = { Text(stringResource(R.string.settings)) },
                    selected = false,
                    onClick = onSettingsClick,
                    icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                    colors = drawerItemColors(),
                    modifier = Modifier.semantics {
                        contentDescription = settingsTitle
                    },
                )
                NavigationDrawerItem(
                    label = { Text(stringResource(R.string.support)) },
                    selected = false,
                    onClick = onContactClick,
                    icon = { Icon(Icons.Default.Email, contentDescription = null) },
                    colors = drawerItemColors(),
                    modifier = Modifier.semantics {
                        contentDescription = supportTitle
                    },
                )
                NavigationDrawerItem(
                    label = { Text(stringResource(R.string.about_title)) },
                    selected = false,
                    onClick = onAboutClick,
                    icon = { Icon(Icons.Default.Info, contentDescription = null) },
                    colors = drawerItemColors(),
                    modifier = Modifier.semantics {
                        contentDescription = aboutTitle
                    },
                )

                // BuildConfig.DEBUG is a compile-time flag, so release builds never show this
                // entry. The entry sets no semantics description, and its unselected colors match
                // those returned by drawerItemColors.
                if (BuildConfig.DEBUG) {
                    NavigationDrawerItem(
                        label = { Text(stringResource(R.string.debug)) },
                        selected = false,
                        onClick = { onDebugClick() },
                        icon = { Icon(Icons.Outlined.Settings, contentDescription = null) },
                        colors = NavigationDrawerItemDefaults.colors(
                            unselectedContainerColor = MaterialTheme.colorScheme.surface,
                            unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    )
                }

                // Inside the full-height column, weight(1f) takes all remaining vertical space,
                // which keeps the divider and account footer pinned to the bottom.
                Spacer(Modifier.weight(1f))
                // Example: isUserAnonymous = false with userEmail = null makes false || false, so
                // the divider, footer text and sign-out entry are all hidden. An anonymous user
                // always gets the footer, whether or not an email is given.
                if (isUserAnonymous || userEmail != null) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 16.dp),
                        color = MaterialTheme.colorScheme.outline,
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // An anonymous user sees the anonymous-mode label. A signed-in user sees
                        // their email address.
                        Text(
                            text = if (isUserAnonymous) stringResource(R.string.anonymous_mode_active) else (userEmail
                                ?: ""),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The anonymous branch adds an explanatory line padded 4dp above and 8dp
                        // below. The signed-in branch puts an 8dp spacer in its place, so the
                        // sign-out entry still has a gap above it.
                        if (isUserAnonymous) {
                            Text(
                                text = stringResource(R.string.anonymous_mode_description),
                                modifier = Modifier.padding(
                                    top = 4.dp,
                                    bottom = 8.dp
                                ),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            Spacer(Modifier.padding(bottom = 8.dp))
                        }
                        // Tapping sign-out only opens the confirmation dialog. onSignOutClick is
                        // called from the dialog's confirm action, not from here.
                        if (!isUserAnonymous) {
                            // Unselected text and icon use the theme's error colors so that
                            // sign-out looks different from the neutral entries above. Because
                            // selected is always false, the unselected colors are the ones shown.
                            NavigationDrawerItem(
                                label = { Text(stringResource(R.string.sign_out)) },
                                selected = false,
                                onClick = { showSignOutDialog = true },
                                colors = NavigationDrawerItemDefaults.colors(
                                    selectedContainerColor = MaterialTheme.colorScheme.errorContainer,
                                    unselectedContainerColor = MaterialTheme.colorScheme.surface,
                                    selectedIconColor = MaterialTheme.colorScheme.onErrorContainer,
                                    unselectedIconColor = MaterialTheme.colorScheme.error,
                                    selectedTextColor = MaterialTheme.colorScheme.onErrorContainer,
                                    unselectedTextColor = MaterialTheme.colorScheme.error,
                                ),
                                icon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) }
                            )
                        }
                    }
                }
            }
        }

    }
    // The dialog is a sibling of the drawer sheet, not a child of it, and it is driven by
    // showSignOutDialog. Both confirm and dismiss clear the flag. Confirm clears it before calling
    // onSignOutClick, so the dialog is hidden on the next recomposition even if the callback
    // navigates away.
    ConfirmDialog(
        visible = showSignOutDialog,
        title = stringResource(R.string.sign_out),
        message = stringResource(R.string.sign_out_confirmation_message),
        confirmText = stringResource(R.string.sign_out),
        onConfirm = {
            showSignOutDialog = false
            onSignOutClick()
        },
        onDismiss = { showSignOutDialog = false },
    )
}

@Composable
private fun drawerItemColors(): NavigationDrawerItemColors = NavigationDrawerItemDefaults.colors(
    selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
    unselectedContainerColor = MaterialTheme.colorScheme.surface,
    selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
    selectedTextColor = MaterialTheme.colorScheme.onSecondaryContainer,
    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
)

/**
 * With the default arguments (anonymous, not pro), the preview shows the plans title, no members
 * entry, the anonymous footer and no sign-out entry. The debug entry appears only if the preview
 * is built in a debug variant.
 */
@PreviewNexus10
@Composable
private fun NavigationDrawerContentPreview() {
    AppTheme {
        NavigationDrawerContent()
    }
}
