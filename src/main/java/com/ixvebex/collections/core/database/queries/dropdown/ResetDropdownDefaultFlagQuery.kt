package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Update statement that clears the default flag of every
 * dropdown item belonging to [fieldId].
 */
data class ResetDropdownDefaultFlagQuery(val fieldId: String) : SqlQuery() {

    override val sql: String =
        "UPDATE dropdown_items SET is_default = ? WHERE field_id = ?"

    /**
     * Order follows the placeholders: the false value for is_default first, then fieldId.
     */
    override val parameters: List<Any?> =
        listOf(false, fieldId)
}
