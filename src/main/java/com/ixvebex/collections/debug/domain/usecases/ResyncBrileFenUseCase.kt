/*
 * Rebuilds the local BrileFen store for a signed-in, online, non-anonymous user with sync access.
 * The preconditions are checked in order, and the first one that fails returns Result.Error with
 * its own message. Only after all pass are the connection, triggers, raw tables and local data
 * torn down, the client reconnected and the first sync awaited. Any exception from these steps is
 * printed and returned as Result.Error.
 */
package com.ixvebex.collections.debug.domain.usecases

import com.brilefen.BrileFenDatabase
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.usecases.membership.RefreshHasMembership
import com.ixvebex.collections.core.data.usecases.sync.HasSyncAccessUseCase
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manually re-sync by dropping BrileFen database and cached data, then reconnecting.
 */
public class ResyncBrileFenUseCase(
    private val authManager: IAuthManager,
    private val hasSyncAccessUseCase: HasSyncAccessUseCase,
    private val refreshHasMembership: RefreshHasMembership,
) {
    public suspend operator fun invoke(): Result<String> =
        try {
            withContext(Dispatchers.IO) {
                // Reads the auth state once, so a change of state during the resync is not
                // rechecked.
                val authState = authManager.authState.value
                when (authState) {
                    is AuthState.Authenticated -> {
                        if (authState.user.isAnonymous) {
                            return@withContext Result.Error(
                                IllegalStateException("Resync requires a non-anonymous account."),
                            )
                        }
                        // Only this branch reaches the sync-access check below; the other branches
                        // return early.
                        refreshHasMembership()
                    }

                    is AuthState.OfflineAuthenticated -> {
                        return@withContext Result.Error(
                            IllegalStateException("Resync requires an online session."),
                        )
                    }

                    else -> {
                        return@withContext Result.Error(
                            IllegalStateException("Resync requires a signed-in account."),
                        )
                    }
                }

                // A failed access check is treated the same as having no access.
                val hasSyncAccess = when (val access = hasSyncAccessUseCase()) {
                    is Result.Success -> access.data
                    else -> false
                }

                if (!hasSyncAccess) {
                    return@withContext Result.Error(
                        IllegalStateException("Resync requires sync access."),
                    )
                }

                // The database reference is taken before disconnecting, and this same instance is
                // later cleared and awaited after connectOrThrow.
                val db: BrileFenDatabase = BrileFenClient.database
                BrileFenClient.disconnect()
                BrileFenClient.dropAllTriggers()
                BrileFenClient.clearRawTables()
                db.disconnectAndClear(clearLocal = true)
                // hasSyncAccess is always true here, because the false case returned above.
                BrileFenClient.connectOrThrow(hasSyncAccess)
                db.waitForFirstSync()
                Result.Success("Resync complete.")
            }
        } catch (error: Exception) {
            error.printStackTrace()
            Result.Error(error)
        }
}
