@file:JvmName("SqlQueryKt")

package com.ixvebex.collections.core.database.queries

// Intentionally a no-op.
fun SqlQuery.debugSql() {
}
