/*
 * Splits items into sections by the display text of one chosen field, and returns an ungrouped
 * result when no field id is given or the id matches no field. Each item's key is computed once
 * into a map keyed by item id. Items are then bucketed by that key and the sections sorted by key,
 * ignoring case, all on the Default dispatcher.
 */
package com.ixvebex.collections.core.data.statemanager

import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.ui.items.GroupSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages grouping of items based on field values.
 */
class ItemsGroupingManager {

    suspend fun groupItems(
        items: List<ItemWithFieldValues>,
        groupByFieldId: String?,
        fields: List<Field>,
        noValueLabel: String
    ): GroupingResult {
        if (groupByFieldId == null) {
            return GroupingResult(
                isGrouped = false,
                sections = emptyList(),
                groupFieldLabel = null
            )
        }

        val groupByField = fields.find { it.id == groupByFieldId }
            ?: return GroupingResult(
                isGrouped = false,
                sections = emptyList(),
                groupFieldLabel = null
            )

        // Only the index building and sectioning move off the caller's thread; the early returns
        // above need no dispatcher switch.
        return withContext(Dispatchers.Default) {
            val groupIndex = buildGroupIndex(items, groupByFieldId)

            // The empty key sorts first: keys "", "apple" and "Banana" give sections labelled
            // noValueLabel, apple, Banana, while the label never replaces the key itself.
            GroupingResult(
                isGrouped = true,
                sections = computeGroupedSections(items, groupIndex, noValueLabel),
                groupFieldLabel = groupByField.fieldSpecs.label
            )
        }
    }

    /**
     * Build an index of item ID -> group key.
     */
    private fun buildGroupIndex(
        items: List<ItemWithFieldValues>,
        groupByFieldId: String
    ): Map<String, String> =
        items.associate { item ->
            val groupValue = item.fieldValues
                .firstOrNull { it.fieldId == groupByFieldId }
                ?.let { it.fieldType?.getDisplayValue(it) }
                .orEmpty()

            // An item without the field, or whose field type is null, gets an empty key. A
            // repeated item id keeps only its last key, so all items sharing that id land in that
            // group.
            item.item.id to groupValue
        }

    /**
     * Group items by key and sort the sections by group key, ignoring case.
     */
    private fun computeGroupedSections(
        items: List<ItemWithFieldValues>,
        groupIndex: Map<String, String>,
        noValueLabel: String
    ): List<GroupSection> =
        items
            .groupBy { groupIndex[it.item.id].orEmpty() }
            .entries
            .map { (groupValue, itemList) ->
                GroupSection(
                    groupKey = groupValue,
                    groupLabel = groupValue.ifEmpty { noValueLabel },
                    items = itemList,
                    false
                )
            }
            .sortedWith(
                compareBy(String.CASE_INSENSITIVE_ORDER) { it.groupKey }
            )
}
