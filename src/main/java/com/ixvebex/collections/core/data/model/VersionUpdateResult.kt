package com.ixvebex.collections.core.data.model

/**
 * Résultat d'une mise à jour de version
 */
sealed class VersionUpdateResult {
    /**
     * Sealed with three objects, so a when expression must cover each case.
     */
    data object NoUpdate : VersionUpdateResult()
    data object Updated : VersionUpdateResult()
    data object FirstInstall : VersionUpdateResult()
}
