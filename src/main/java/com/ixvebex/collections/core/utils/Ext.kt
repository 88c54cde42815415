/*
 * Gathers small app-wide helpers: string and id helpers, Android intents for the store, email and
 * browser, clipboard and toast shortcuts, and Compose helpers that format item quantities and
 * prices. The intent helpers catch the first launch failure and fall back to a toast or, for the
 * store, a web URL. fabVisibilityState turns a lazy grid's scroll position into a Boolean State by
 * collecting a snapshot flow inside a LaunchedEffect, so the flag changes only while a scroll is
 * running.
 */
package com.ixvebex.collections.core.utils

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri

import com.ixvebex.collections.App
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.number.formatForDisplay

import java.util.UUID

/**
 * Resolves through App.get()'s application context, so callers need no Context of their own.
 */
fun getString(@StringRes resId: Int): String {
    return App.get().applicationContext.getString(resId)
}

/**
 * Random version-4 UUID in its standard 36-character string form.
 */
fun uuid(): String = UUID.randomUUID().toString()

val Context.playStoreUrl: String
    get() = "https://play.google.com/store/apps/details?id=$packageName"

/**
 * Cleans user-entered / imported text: replaces non-breaking spaces with plain spaces,
 * strips zero-width characters, BOM and control chars, trims, and optionally
 * collapses inner whitespace runs into a single space.
 */
fun String.sanitise(collapseInnerSpaces: Boolean = true): String {
    // Empty input returns the same instance without any regex work.
    if (isEmpty()) return this
    // \p{Cntrl} also matches tab and newline, so "a\tb" becomes "ab" rather than "a b".
    val invisibleChars = "[\\u200B\\u200C\\u200D\\u2060\\uFEFF\\p{Cntrl}]".toRegex()
    val cleaned = replace('\u00A0', ' ').replace(invisibleChars, "").trim()
    return if (collapseInnerSpaces) cleaned.replace("\\s+".toRegex(), " ") else cleaned
}

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.openAppInStore() {
    val intent = Intent(Intent.ACTION_VIEW)
    // Any Exception, not only ActivityNotFoundException, triggers the fallback to the https store
    // page from playStoreUrl.
    intent.setData("market://details?id=${packageName}".toUri())
    try {
        startActivity(intent)
    } catch (t: Exception) {
        t.printStackTrace()
        val anotherIntent = Intent(Intent.ACTION_VIEW)
        anotherIntent.setData(playStoreUrl.toUri())
        startActivity(anotherIntent)
    }
}

fun Context.openEmailClient(subject: String) {
    // The subject is URI-encoded so that spaces and symbols survive in the mailto query.
    val mailto = "mailto:developer@mail.example?subject=${Uri.encode(subject)}"
    val intent = Intent(Intent.ACTION_SENDTO, mailto.toUri())
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        showToast("No email app installed")
    }
}

fun Context.openUrlInBrowser(url: String, errorMessage: String) {
    val trimmed = url.trim()
    // Blank or whitespace-only URLs show the error toast instead of launching an intent.
    if (trimmed.isEmpty()) {
        showToast(errorMessage)
        return
    }
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setData(trimmed.toUri())
    try {
        startActivity(intent)
    } catch (e: Exception) {
        // Any launch failure, such as having no handler or a malformed URI, is logged and reported
        // with the same error toast.
        e.printStackTrace()
        showToast(errorMessage)
    }
}

fun Context.copyToClipboard(text: String, message: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("", text)
    clipboard.setPrimaryClip(clip)
    showToast(message)
}

@Composable
fun formatQuantityWithUnit(item: Item): AnnotatedString? {
    // No quantity means nothing to show, and a quantity without a unit yields plain, unstyled
    // text.
    val quantity = item.quantity ?: return null

    val quantityText = quantity.formatForDisplay()
    val unitText = item.unit ?: return AnnotatedString(quantityText)

    return buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append(quantityText)
        }
        withStyle(
            SpanStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        ) {
            // U+202F is a narrow no-break space, which keeps the unit on the number's line:
            // quantity 3 with unit kg renders as a bold 3 followed by a smaller, normal-weight kg.
            append("\u202F$unitText")
        }
    }
}

@Composable
fun displayPrice(
    price: Double,
    fieldValues: List<FieldValue>,
    systemKey: String
): String {
    // The first FieldValue matching both the system key and the currency type wins. The raw price
    // is formatted only when there is no match or getDisplayValue() returns null.
    val fieldValue = fieldValues.find { fv ->
        fv.systemKey == systemKey && fv.fieldType == FieldTypeCurrency
    }

    return fieldValue?.getDisplayValue() ?: price.formatForDisplay()
}

/**
 * Tracks scroll direction to control FAB visibility.
 *
 * Updates only happen while a scroll is in progress; when scrolling stops the
 * accumulated upward scroll is reset and the last position is recorded.
 * The FAB hides immediately on any downward motion and is revealed once the
 * user has scrolled up by at least the reveal threshold (32dp in px).
 */
@Composable
fun LazyGridState.fabVisibilityState(): State<Boolean> {
    val revealThreshold = with(LocalDensity.current) {
        // The threshold is in whole pixels for the current density, for example 84 px at density
        // 2.625.
        32.dp.toPx().toInt()
    }
    // The state is keyed on the grid state, so a new state object starts out visible again.
    val isFabVisible = remember(this) { mutableStateOf(true) }
    LaunchedEffect(this) {
        var lastFirstItemIndex = firstVisibleItemIndex
        var lastOffset = firstVisibleItemScrollOffset
        var turningPointOffset = 0
        snapshotFlow {
            Triple(
                firstVisibleItemIndex,
                firstVisibleItemScrollOffset,
                isScrollInProgress
            )
        }.collect { (firstItemIndex, offset, scrolling) ->
            if (!scrolling) {
                // Resetting here means the reveal distance must be covered within a single
                // gesture.
                turningPointOffset = 0
                lastFirstItemIndex = firstItemIndex
                lastOffset = offset
                return@collect
            }
            // Moving from item 5 to item 4 gives (5 - 4) * 10000 = 10000, far above the threshold,
            // so it reveals at once. Moving from 4 to 5 gives -10000 and hides.
            val downDelta = if (firstItemIndex != lastFirstItemIndex) {
                // A change of the first visible item counts as a large scroll in that direction
                (lastFirstItemIndex - firstItemIndex) * INDEX_DELTA_MULTIPLIER
            } else {
                // Within one item, an offset shrinking from 120 to 90 gives 30 of upward motion,
                // which is added to the accumulated total.
                lastOffset - offset
            }
            when {
                // A delta of zero leaves both the flag and the accumulated total unchanged.
                downDelta > 0 -> {
                    turningPointOffset += downDelta
                    if (turningPointOffset >= revealThreshold) isFabVisible.value = true
                }

                downDelta < 0 -> {
                    turningPointOffset = 0
                    isFabVisible.value = false
                }
            }
            // The baseline advances on every scrolling emission, so each delta is measured per
            // step rather than from the start of the gesture.
            lastFirstItemIndex = firstItemIndex
            lastOffset = offset
        }
    }
    return isFabVisible
}

/**
 * Scales an index change so it outweighs any pixel offset difference within the threshold check.
 */
private const val INDEX_DELTA_MULTIPLIER = 10000
