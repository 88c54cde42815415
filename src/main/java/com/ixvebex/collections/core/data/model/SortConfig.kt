package com.ixvebex.collections.core.data.model

/**
 * SortConfig - Configuration de tri à niveaux multiples
 * Gère plusieurs critères de tri avec priorités
 */
data class SortConfig(
    val fields: List<SortField>
)
