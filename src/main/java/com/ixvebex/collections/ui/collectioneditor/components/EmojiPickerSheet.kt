/*
 * Shows a bottom sheet where the user picks one emoji from a fixed list or clears the current one.
 * AllEmojiChoices feeds the wrapping grid in EmojiPickerSheet, and EmojiItem draws each cell.
 * Every selection path calls onPick first and onDismiss second, so the caller gets the value
 * before the close request. Passing null to onPick means "remove emoji".
 */
package com.ixvebex.collections.ui.collectioneditor.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppModalBottomSheet

/**
 * The grid shows these entries in exactly this order, with no category headings. Some entries
 * carry a variation selector, so one entry may be more than one code point. Each string is handed
 * unchanged to onPick.
 */
val AllEmojiChoices: List<String> = listOf(
    // Clothes & Accessories
    "👕","👚","👗","🧥","👖","👟","👠","🧢","💍","🕶️","🎒","⌚","🛍️",
    // Media
    "🎞️","💿","📀","📷","🎥","🎬","🎮","🎲","🃏","🧩","🎴","📻",
    // Books & Stationery
    "📚","📖","📕","📘","📗","📒","📰","🧾","🗂️","✏️","🖋️","🧮","🔖","📎","📌","📂","📊","📉","📈","🗒️","📑",
    // Money & Valuables
    "🪙","💰","🏺","💎",
    // Collectibles
    "🪞","🧭","🕰️","🪆","🪶","🧿","🎨","🖼️","🏛️",
    // Sewing & Hobbies
    "🧵","🪡","✂️","📐","📏","🖌️","🧱",
    // Vehicles
    "🚗","🚙","🚓","🏎️","🚚","🚜","✈️","🚁","🚂","🛥️","🚲","🛵",
    // Mail & Post
    "📬","✉️","🏤","📮","📜","📯",
    // Drinks & Food
    "🍷","🥃","🍺","☕","🫖","🍾","🍎","🍇","🍞","🧀","🍫","🍯",
    // Food
    "🍗","🥫","🥗","🍔","🍕","🍱","🍝","🍚","🍰","🥛","🥕","🍌","🥡",
    // Plants
    "🌿","🌱","🌵","🌷","🌸","🌻","🍂","🍁",
    // Misc
    "🪨","🧊","🐚","🦋","💻","🖥️","📱","🖨️","🎧","💡","🔋",
    // Tools
    "🔧","🔨","🪛","🪚","⚙️","🧰","🧲","🪓","🔩","🪜",
    // Sports
    "🏀","⚽","⚾","🏈","🎣","🏓","🎯","🎿","♟️","⛳","🧗",
    // Toys
    "🧸","🤖","🪁","🪀","🎠",
    // Furniture
    "🪑","🛋️","🛏️","🚪","🪟",
    // Home & Kitchen
    "📺","🍽️","🔪","🍳","🧂","🥣","🧹","🪣","🧴","🧻","🧼","🧽","🧺","🕯️",
    // Medical
    "💊","🩹","🩺","💉","🧫","🧪","🧬","🩸","🧯","🔌",
    // Packaging
    "📦"
)

/**
 * onDismiss runs both when the sheet itself asks to close and after every pick or removal. A
 * caller therefore cannot treat onDismiss as "cancelled" only.
 */
@Composable
fun EmojiPickerSheet(
    onDismiss: () -> Unit,
    onPick: (String?) -> Unit,
    modifier: Modifier = Modifier
) {
    AppModalBottomSheet(onDismissRequest = onDismiss, modifier = modifier) {
        // The list is much taller than a sheet can show, so the whole column scrolls. Remembering
        // the scroll state keeps the position across recompositions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Title
            Text(
                text = stringResource(R.string.collection_emoji_choose),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )

            // Emoji grid
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each cell's closure captures its own emoji string. FlowRow fits as many 48dp
                // cells per row as the width allows, with 8dp gaps between them. For example, a
                // 360dp sheet minus 32dp of padding leaves 328dp, and 6 cells take 6×48 + 5×8 =
                // 328, so 6 fit per row.
                AllEmojiChoices.forEach { emoji ->
                    EmojiItem(
                        emoji = emoji,
                        onClick = {
                            onPick(emoji)
                            onDismiss()
                        }
                    )
                }
            }

            // Divider
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp)
            )

            // Remove emoji option
            TextButton(
                onClick = {
                    onPick(null)
                    onDismiss()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                // This labels the clearing action. It passes null rather than an emoji, so the
                // caller can tell removal apart from a choice.
                Text(
                    text = stringResource(R.string.collection_emoji_remove),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

/**
 * The whole 48dp box is the tap target, not just the glyph, which gives every emoji the same touch
 * area.
 */
@Composable
private fun EmojiItem(
    emoji: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(48.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The glyph is sized in sp, so it follows the user's font scale while the box stays a
        // fixed 48dp.
        Text(
            text = emoji,
            fontSize = 28.sp,
            textAlign = TextAlign.Center
        )
    }
}
