/*
 * Wraps Material 3's TopAppBar with a one-line title, a navigation slot picked from three flags,
 * and caller-supplied action buttons. Each navigation choice has its own click handler, and only
 * the handler for the icon actually shown can fire. The optional scroll behavior is passed
 * straight through, so the bar can react as the content under it scrolls.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.ixvebex.collections.R

/**
 * The app's top bar. The navigation slot shows, in this order of preference: a back arrow
 * ([showBackButton]), a custom [icon], or the menu icon ([showNavigationIcon]).
 */
@Composable
fun BasicTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    showBackButton: Boolean = false,
    onBackClick: () -> Unit = {},
    showNavigationIcon: Boolean = false,
    onNavigationClick: () -> Unit = {},
    icon: ImageVector? = null,
    iconContentDescription: String? = null,
    onIconClick: () -> Unit = {},
    scrollBehavior: TopAppBarScrollBehavior? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title is capped at one line, so a long title ends in an ellipsis instead of growing the
    // bar.
    TopAppBar(
        title = { Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = modifier,
        navigationIcon = {
            when {
                // This branch is checked first, so the back arrow wins even when an icon or the
                // menu flag is also set. The AutoMirrored icon flips its direction in
                // right-to-left layouts.
                showBackButton -> IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.unsupported_fields_go_back))
                }
                icon != null -> IconButton(onClick = onIconClick) {
                    Icon(imageVector = icon, contentDescription = iconContentDescription)
                }
                // This is reached only when there is no back button and no custom icon. With all
                // three options off, no branch matches and the navigation slot stays empty.
                showNavigationIcon -> IconButton(onClick = onNavigationClick) {
                    Icon(imageVector = Icons.Rounded.Menu, contentDescription = "")
                }
            }
        },
        actions = actions,
        scrollBehavior = scrollBehavior,
    )
}
