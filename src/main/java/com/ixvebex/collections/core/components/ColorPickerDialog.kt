/*
 * A colour dialog whose one source of truth is hexText, which holds the hex digits without the
 * "#". Swatch taps, recent-colour taps and typing all rewrite hexText. Each recomposition parses
 * it again into picked, and picked drives the preview box, the swatch check mark, the field's
 * error state and whether OK is enabled. In preview tooling the dialog neither reads nor writes
 * the stored recent colours.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.common.ext.toHex
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import kotlinx.coroutines.launch

/**
 * Picks a colour from the presets, the recently picked colours, or a typed hex code. OK saves the
 * colour to the recent colours and reports it through [onConfirm].
 */
@Composable
fun ColorPickerDialog(
    initialColor: Color,
    onDismiss: () -> Unit,
    onConfirm: (Color) -> Unit,
) {
    val context = LocalContext.current
    val inPreview = LocalInspectionMode.current
    // The manager is built from the application context, not the activity. remember keeps one
    // instance while the dialog is shown.
    val preferencesManager = remember { PreferencesManager(context.applicationContext) }
    // The list is read once when the dialog opens, so a colour recorded by OK shows up only the
    // next time the dialog is shown. In preview the list is empty, which hides the recent row.
    val recentColors = remember { if (inPreview) emptyList() else preferencesManager.getRecentColors() }
    val scope = rememberCoroutineScope()
    // The dialog starts from initialColor with its alpha dropped. For example, Color(0xFF3366CC)
    // becomes "#3366CC" and then "3366CC".
    var hexText by remember { mutableStateOf(initialColor.toHex().removePrefix("#")) }
    // The text always gets a "#" prefix, so only 6 or 8 hex digits parse. For example, "3366C"
    // gives null, which disables OK and marks the field as an error.
    val picked = parseColor("#$hexText")

    // OK launches in the composition's coroutine scope, so the save and onConfirm are cancelled if
    // the dialog leaves composition before they finish. It passes both the Color and its 6-digit
    // hex string.
    AppDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.color_picker_title)) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // While the typed text is unreadable, the box falls back to initialColor and never
                // goes blank.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(picked ?: initialColor, RoundedCornerShape(8.dp))
                        .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp)),
                )
                // The grid compares the 6-digit form, so an 8-digit entry such as "80FF0000"
                // checks the same swatch as "FF0000". Tapping a swatch replaces hexText.
                ColorSwatchGrid(
                    selectedColor = picked?.toHex(),
                    onColorSelected = { hexText = it.removePrefix("#") },
                    onMoreClick = {},
                )
                // The heading and the row appear only when there are stored recent colours.
                if (recentColors.isNotEmpty()) {
                    Text(stringResource(R.string.color_picker_recent_colors), style = MaterialTheme.typography.labelLarge)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The lambda handed to RecentColorItem writes the given hex string into
                        // hexText without its "#", just as a swatch tap does.
                        items(
                            count = recentColors.size,
                            key = RecentColorKey({ it }, recentColors),
                            contentType = RecentColorContentType(RecentColorNoContentType, recentColors),
                        ) { index ->
                            RecentColorItem(recentColors) { hexText = it.removePrefix("#") }(this, index)
                        }
                    }
                }
                // Input is cleaned on every change: a leading "#" is dropped, anything that is not
                // a letter or digit is removed, and the text is cut to 8 characters. For example,
                // "#ff-00-aa" becomes "ff00aa". Letters outside A to F still pass this filter, and
                // parseColor then rejects them.
                AppOutlinedTextField(
                    value = hexText,
                    onValueChange = { text -> hexText = text.removePrefix("#").filter { it.isLetterOrDigit() }.take(8) },
                    label = { Text(text = "Hex") },
                    leadingIcon = { Text(text = "#") },
                    isError = picked == null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = picked != null,
                onClick = {
                    val color = picked ?: return@TextButton
                    if (inPreview) onConfirm(color)
                    else scope.launch { recordPickedColor(preferencesManager, color.toHex(), onConfirm, color) }
                },
            ) { Text(stringResource(R.string.action_ok)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
