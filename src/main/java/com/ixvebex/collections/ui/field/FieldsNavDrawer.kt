package com.ixvebex.collections.ui.field

import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.ui.fields.FieldsUiState

/** Content of the fields screen's side drawer: the custom-field button and the quick fields. */
@Composable
fun FieldsNavDrawer(
    uiState: FieldsUiState,
    onQuickFieldClick: (FieldSpecs) -> Unit,
    onCustomFieldClick: () -> Unit,
) {
    QuickActionsSection(uiState.quickFields, onQuickFieldClick, onCustomFieldClick)
}
