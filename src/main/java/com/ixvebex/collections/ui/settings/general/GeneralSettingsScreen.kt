/*
 * Renders the general settings page, with sections for theme mode, what a tap on an item does, and
 * whether a crop step is shown along with its aspect ratio. GeneralSettingsScreen gets a
 * GeneralSettingsViewModel from DI, collects its uiState, and builds three SettingsGroupCard
 * sections. Their radio rows and switch call back into the ViewModel. The UI keeps no selection
 * state of its own, so a row shows as checked only after uiState emits the new value.
 * GeneralSettingsScreenContent repeats the card layout against a plain state object and lambdas,
 * so the previews can render without a ViewModel; a change to one layout has to be copied to the
 * other by hand.
 */
package com.ixvebex.collections.ui.settings.general

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ItemClickAction
import com.ixvebex.collections.core.common.ThemeMode
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.model.settings.CropAspect
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

/** Wires the ViewModel and the nav back stack store. */
@Composable
fun GeneralSettingsScreen() {
    // Read from the composition, so the store provided by an ancestor receives both the system
    // back press and the top bar arrow click.
    val backStackStore = LocalNavBackStackStore.current
    // The initializer lambda runs only when the current ViewModelStoreOwner holds no instance yet.
    // The same ViewModel then survives recomposition and configuration changes, and DI is not
    // asked again on each frame.
    val viewModel: GeneralSettingsViewModel =
        viewModel { DI.provideGeneralSettingsViewModel() }
    // The delegate unwraps the State, so every read of uiState below gets the latest emission and
    // recomposes when it changes.
    val uiState by viewModel.uiState.collectAsState()

    // Intercepts the system back gesture while this screen is composed and sends it to the same
    // navigateBack as the top bar arrow, so both paths leave the screen the same way.
    BackHandler { backStackStore.navigateBack() }

    // innerPadding is applied before verticalScroll so the scrolling area starts below the top
    // bar. The 16/8 dp padding comes after the scroll, so it sits inside the scrolled content and
    // scrolls with it.
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.settings_general_title),
                showBackButton = true,
                onBackClick = { backStackStore.navigateBack() },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each row compares uiState.themeMode with its own constant, so the checked row
            // follows the ViewModel's value and not the last tap.
            SettingsGroupCard(title = stringResource(R.string.settings_theme_title)) {
                ThemeOptionRow(
                    label = stringResource(R.string.settings_theme_light),
                    selected = uiState.themeMode == ThemeMode.LIGHT,
                    onClick = { viewModel.setThemeMode(ThemeMode.LIGHT) },
                )
                ThemeOptionRow(
                    label = stringResource(R.string.settings_theme_dark),
                    selected = uiState.themeMode == ThemeMode.DARK,
                    onClick = { viewModel.setThemeMode(ThemeMode.DARK) },
                )
                ThemeOptionRow(
                    label = stringResource(R.string.settings_theme_amoled),
                    selected = uiState.themeMode == ThemeMode.AMOLED,
                    onClick = { viewModel.setThemeMode(ThemeMode.AMOLED) },
                )
                ThemeOptionRow(
                    label = stringResource(R.string.settings_theme_system),
                    selected = uiState.themeMode == ThemeMode.SYSTEM,
                    onClick = { viewModel.setThemeMode(ThemeMode.SYSTEM) },
                )
            }

            // Same pattern as the theme group: the row whose ItemClickAction equals
            // uiState.itemClickAction is checked, and a tap only asks the ViewModel to change it.
            SettingsGroupCard(title = stringResource(R.string.settings_item_action_title)) {
                ItemActionOptionRow(
                    label = stringResource(R.string.settings_item_action_view_details),
                    selected = uiState.itemClickAction == ItemClickAction.VIEW_DETAILS,
                    onClick = { viewModel.setItemClickAction(ItemClickAction.VIEW_DETAILS) },
                )
                ItemActionOptionRow(
                    label = stringResource(R.string.settings_item_action_edit),
                    selected = uiState.itemClickAction == ItemClickAction.EDIT,
                    onClick = { viewModel.setItemClickAction(ItemClickAction.EDIT) },
                )
            }

            SettingsGroupCard(title = stringResource(R.string.crop_image_title)) {
                // The function reference passes the switch's new checked value straight to
                // toggleShowCropActivity, which therefore takes a Boolean instead of flipping the
                // current value.
                SettingRow(
                    title = stringResource(R.string.settings_show_crop_activity),
                    control = {
                        AppSwitch(
                            checked = uiState.showCropActivity,
                            onCheckedChange = viewModel::toggleShowCropActivity,
                        )
                    },
                )

                // The aspect options are composed only while the crop step is on. Turning the
                // switch off removes them from the tree, and this screen does not touch
                // cropAspect, so whatever the ViewModel keeps comes back when the switch turns on
                // again.
                if (uiState.showCropActivity) {
                    Text(
                        text = stringResource(R.string.aspect_ratio),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    )
                    // Same radio pattern as above, compared against uiState.cropAspect; for
                    // example, with cropAspect = SQUARE only the second row is checked.
                    AspectOptionRow(
                        label = stringResource(R.string.aspect_ratio_free),
                        selected = uiState.cropAspect == CropAspect.FREE,
                        onClick = { viewModel.setCropAspect(CropAspect.FREE) },
                    )
                    AspectOptionRow(
                        label = stringResource(R.string.square),
                        selected = uiState.cropAspect == CropAspect.SQUARE,
                        onClick = { viewModel.setCropAspect(CropAspect.SQUARE) },
                    )
                    AspectOptionRow(
                        label = stringResource(R.string.portrait),
                        selected = uiState.cropAspect == CropAspect.PORTRAIT,
                        onClick = { viewModel.setCropAspect(CropAspect.PORTRAIT) },
                    )
                    AspectOptionRow(
                        label = stringResource(R.string.landscape),
                        selected = uiState.cropAspect == CropAspect.LANDSCAPE,
                        onClick = { viewModel.setCropAspect(CropAspect.LANDSCAPE) },
                    )
                }
            }
        }
    }
}

/** Stateless content used by the Compose previews. */
@Composable
private fun GeneralSettingsScreenContent(
    state: GeneralSettingsUiState,
    onToggleShowCropActivity: (Boolean) -> Unit,
    onSetCropAspect: (CropAspect) -> Unit,
    onSetThemeMode: (ThemeMode) -> Unit,
    onSetItemClickAction: (ItemClickAction) -> Unit,
) {
    // Lays out the same cards as the live screen but has no Scaffold, top bar or innerPadding. All
    // state arrives through the state parameter, and every change goes out through the four
    // callbacks.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        SettingsGroupCard(title = stringResource(R.string.settings_theme_title)) {
            ThemeOptionRow(
                label = stringResource(R.string.settings_theme_light),
                selected = state.themeMode == ThemeMode.LIGHT,
                onClick = { onSetThemeMode(ThemeMode.LIGHT) },
            )
            ThemeOptionRow(
                label = stringResource(R.string.settings_theme_dark),
                selected = state.themeMode == ThemeMode.DARK,
                onClick = { onSetThemeMode(ThemeMode.DARK) },
            )
            ThemeOptionRow(
                label = stringResource(R.string.settings_theme_amoled),
                selected = state.themeMode == ThemeMode.AMOLED,
                onClick = { onSetThemeMode(ThemeMode.AMOLED) },
            )
            ThemeOptionRow(
                label = stringResource(R.string.settings_theme_system),
                selected = state.themeMode == ThemeMode.SYSTEM,
                onClick = { onSetThemeMode(ThemeMode.SYSTEM) },
            )
        }

        SettingsGroupCard(title = stringResource(R.string.settings_item_action_title)) {
            ItemActionOptionRow(
                label = stringResource(R.string.settings_item_action_view_details),
                selected = state.itemClickAction == ItemClickAction.VIEW_DETAILS,
                onClick = { onSetItemClickAction(ItemClickAction.VIEW_DETAILS) },
            )
            ItemActionOptionRow(
                label = stringResource(R.string.settings_item_action_edit),
                selected = state.itemClickAction == ItemClickAction.EDIT,
                onClick = { onSetItemClickAction(ItemClickAction.EDIT) },
            )
        }

        SettingsGroupCard(title = stringResource(R.string.settings_show_crop_activity)) {
            SettingRow(
                title = stringResource(R.string.settings_show_crop_activity),
                control = { AppSwitch(checked = state.showCropActivity, onCheckedChange = onToggleShowCropActivity) },
            )

            // Mirrors the live screen: with showCropActivity false, only the switch row is drawn
            // in this card.
            if (state.showCropActivity) {
                Text(
                    text = stringResource(R.string.aspect_ratio),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                )
                AspectOptionRow(
                    label = stringResource(R.string.aspect_ratio_free),
                    selected = state.cropAspect == CropAspect.FREE,
                    onClick = { onSetCropAspect(CropAspect.FREE) },
                )
                AspectOptionRow(
                    label = stringResource(R.string.square),
                    selected = state.cropAspect == CropAspect.SQUARE,
                    onClick = { onSetCropAspect(CropAspect.SQUARE) },
                )
                AspectOptionRow(
                    label = stringResource(R.string.portrait),
                    selected = state.cropAspect == CropAspect.PORTRAIT,
                    onClick = { onSetCropAspect(CropAspect.PORTRAIT) },
                )
                AspectOptionRow(
                    label = stringResource(R.string.landscape),
                    selected = state.cropAspect == CropAspect.LANDSCAPE,
                    onClick = { onSetCropAspect(CropAspect.LANDSCAPE) },
                )
            }
        }
    }
}

// ---- Private helpers ----

@Composable
private fun SettingsGroupCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // fillMaxWidth is chained onto the caller's modifier, so a caller can add padding or other
    // modifiers but cannot make the card narrower than the parent.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        tonalElevation = 1.dp,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // content() is called inside this Column, so the rows a caller passes stack vertically
        // under the title even though the lambda has no ColumnScope receiver.
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            content()
        }
    }
}

/**
 * Puts a title and an optional description on the left and any control, such as the switch, on the
 * right. Callers in this screen pass only a title.
 */
@Composable
private fun SettingRow(
    title: String,
    description: String? = null,
    control: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the width left after the spacer and the control are
        // measured. A long title then wraps instead of pushing the switch off the edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // When description is null, the second Text is skipped entirely and the row is only as
            // tall as the title line or the control.
            if (description != null) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
        // Keeps at least 16 dp between wrapped text and the control.
        Spacer(Modifier.width(16.dp))
        control()
    }
}

/**
 * The whole row and the RadioButton both call the same onClick, so a tap on the label or on the
 * button does the same thing. The row does not change its own selection.
 */
@Composable
private fun ThemeOptionRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Resolved during composition so the semantics lambda below can capture it as a plain String.
    val themeTitle = stringResource(R.string.settings_theme_title)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            modifier = Modifier.semantics {
                // Gives the button a spoken label that names its group. With a group title of
                // Theme and a label of Dark, screen readers announce "Theme: Dark".
                contentDescription = "$themeTitle: $label"
            },
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * Same shape as ThemeOptionRow. The only difference is that its spoken label is prefixed with the
 * aspect ratio heading.
 */
@Composable
private fun AspectOptionRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val aspectTitle = stringResource(R.string.aspect_ratio)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            modifier = Modifier.semantics {
                // With a heading of Aspect ratio and a label of Square, this gives "Aspect ratio:
                // Square".
                contentDescription = "$aspectTitle: $label"
            },
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * Same shape as the other option rows, prefixed with the item action group title.
 */
@Composable
private fun ItemActionOptionRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val title = stringResource(R.string.settings_item_action_title)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            modifier = Modifier.semantics {
                // The prefix tells a screen reader user which of the radio groups on this page the
                // option belongs to.
                contentDescription = "$title: $label"
            },
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

// ---- Previews ----

@Preview
@Composable
private fun GeneralSettingsScreenPreview() {
    // AppTheme wraps the content so MaterialTheme colors and typography resolve. The callbacks are
    // no-ops, so taps in the preview change nothing, and any field not named comes from
    // GeneralSettingsUiState's defaults.
    AppTheme {
        GeneralSettingsScreenContent(
            state = GeneralSettingsUiState(showCropActivity = true, cropAspect = CropAspect.FREE),
            onToggleShowCropActivity = {},
            onSetCropAspect = {},
            onSetThemeMode = {},
            onSetItemClickAction = {},
        )
    }
}

/**
 * Shows the crop card with the switch off, so only the switch row appears and the aspect ratio
 * heading and radios are left out.
 */
@Preview
@Composable
private fun GeneralSettingsScreenCropDisabledPreview() {
    AppTheme {
        GeneralSettingsScreenContent(
            state = GeneralSettingsUiState(showCropActivity = false, cropAspect = CropAspect.FREE),
            onToggleShowCropActivity = {},
            onSetCropAspect = {},
            onSetThemeMode = {},
            onSetItemClickAction = {},
        )
    }
}

/**
 * themeMode = DARK only changes which theme radio is checked in the state. The colors still come
 * from AppTheme exactly as it is called here.
 */
@Preview
@Composable
private fun GeneralSettingsScreenDarkThemePreview() {
    AppTheme {
        GeneralSettingsScreenContent(
            state = GeneralSettingsUiState(themeMode = ThemeMode.DARK),
            onToggleShowCropActivity = {},
            onSetCropAspect = {},
            onSetThemeMode = {},
            onSetItemClickAction = {},
        )
    }
}
