/*
 * Loads the currency list once per showing, keeps the search text in local state and filters the
 * full list again on every recomposition. Each row shows the code, symbol and name. A tap passes
 * the CurrencyOption to onCurrencySelected without dismissing, so the caller closes the dialog. No
 * confirm button is passed, so AppDialog's empty default is used.
 */
package com.ixvebex.collections.core.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.CurrencyOption
import com.ixvebex.collections.core.utils.CurrencyProvider

/** Lists the device's currencies, filtered by a search text; tapping one reports it. */
@Composable
fun CurrencyPickerDialog(
    onCurrencySelected: (CurrencyOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember stops the list being rebuilt as the query changes. It is rebuilt only when the
    // dialog enters composition again.
    val currencies = remember { CurrencyProvider.getAllCurrencies() }
    var query by remember { mutableStateOf("") }
    // The query is trimmed before matching, and a blank query shows everything. For example, " usd
    // " matches the code USD, and "dollar" matches any name that contains it, in any case.
    val shown = currencies.filter {
        query.isBlank() || it.code.contains(query.trim(), ignoreCase = true) ||
            it.displayName.contains(query.trim(), ignoreCase = true)
    }
    AppDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.currency_picker_title)) },
        content = {
            Column {
                AppOutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(stringResource(R.string.search_hint)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The list is capped at 360 dp, so a long list scrolls inside the dialog instead
                // of making the dialog grow.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Codes must be unique, because LazyColumn throws on a repeated key.
                    items(shown, key = { it.code }) { currency ->
                        Text(
                            text = "${currency.code}  ${currency.symbol}  ${currency.displayName}",
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onCurrencySelected(currency) }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
