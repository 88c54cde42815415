/*
 * Pairs SQL text with positional parameters, bound in list order to placeholders.
 */
package com.ixvebex.collections.core.database.queries

abstract class SqlQuery {
    abstract val sql: String
    abstract val parameters: List<Any?>
}
