/*
 * Draws one recent color as a 32dp circular swatch in a lazy list and reports its hex when tapped.
 * The instance holds the list of hex strings and the callback. Invoke takes a list index, reads
 * that entry, and draws a bordered circle whose click and content description both use the raw hex
 * string.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.core.common.ext.parseColor

internal class RecentColorItem(
	private val items: List<String>,
	private val onColorSelect: (String) -> Unit,
) {
	@Composable
	operator fun invoke(itemScope: LazyItemScope, index: Int) {
		with(itemScope) {
			val hex = items[index]
			// A hex that does not parse still gets a gray swatch, and clicking it still passes the
			// original string.
			val color = parseColor(hex) ?: Color.Gray
			Box(
				modifier = Modifier
					.size(32.dp)
					.clip(CircleShape)
					.background(color)
					.border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
					.clickable { onColorSelect(hex) }
					.semantics {
						role = Role.Button
						contentDescription = hex
					},
			)
		}
	}
}
