/*
 * Turns each field-edit event into an on-screen effect: both toast events show a short Android
 * toast with their message, and the create-option event pushes a NewOptionNavKey onto the back
 * stack store.
 */
package com.ixvebex.collections.ui.field

import android.content.Context
import android.widget.Toast

import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.NewOptionNavKey

import kotlinx.coroutines.flow.FlowCollector

internal class FieldEditEventCollector(
    private val context: Context,
    private val navigationController: NavBackStackStore,
) : FlowCollector<FieldEditEvent> {
    override suspend fun emit(value: FieldEditEvent) {
        // Because the event class is sealed, this when lists every subtype and needs no else
        // branch.
        when (value) {
            is FieldEditEvent.ShowErrorToast -> {
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
            is FieldEditEvent.Toast -> {
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
            is FieldEditEvent.NavigateToCreateOption -> {
                // Field id is passed first, then collection id.
                navigationController.navigate(NewOptionNavKey(value.fieldId, value.collectionId))
            }
        }
    }
}
